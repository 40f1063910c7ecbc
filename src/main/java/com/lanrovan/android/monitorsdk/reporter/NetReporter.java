/*
 * Behaves like AnrReporter, with the same fields and log output, but overwrites the stored tag and
 * file suffix after the parent constructor has run.
 */
package com.lanrovan.android.monitorsdk.reporter;

import android.content.Context;

import com.lanrovan.android.monitorsdk.config.ReporterConfig;

import java.util.Map;

/**
 * <p>描述：网络上报器</p >
 */
public class NetReporter extends AnrReporter {

    public NetReporter(Context context, ReporterConfig config, Map<String, String> customData) {
        super(context, config, customData);
        this.fileSuffix = ".net";
        this.logTag = "net-monitor";
    }

}
