/*
 * Keeps a reporting URL in a static field and turns non-empty text into a timestamped LogEntry.
 * The entry is tagged with its numeric type as a string and handed to the shared LogCollector for
 * batching.
 */
package com.lanrovan.android.logsdk;

import android.text.TextUtils;

import com.lanrovan.android.logsdk.entry.LogEntry;
import com.lanrovan.android.logsdk.store.LogCollector;
import com.lanrovan.lib.common.sdk.SdkManager;

public class LogSdk {

    private static String url;

    public static void setUrl(String url) {
        LogSdk.url = url;
    }

    public static String getUrl() {
        return url;
    }

    public static void log(int type, String content) {
        if(TextUtils.isEmpty(content))
            return;

        LogEntry log = new LogEntry(content);
        log.setType(String.valueOf(type));
        LogCollector.getInstance(SdkManager.getInstance().getContext()).add(log);
    }
}
