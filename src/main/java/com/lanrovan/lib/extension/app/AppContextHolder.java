/*
 * Holds one Context in a static field for code that has none of its own; init must be called
 * before any getAppContext call.
 */
package com.lanrovan.lib.extension.app;

import android.content.Context;

import com.lanrovan.lib.common.log.IoUtils;

/**
 * Context的持有者
 */
public class AppContextHolder {
    private static Context context;

    public static void init(Context appContext) {
        // A later call replaces the stored Context.
        context = appContext;
    }

    public static Context getAppContext() {
        IoUtils.assertTrue(context != null, "com.lanrovan.lib.extension.app.AppContextStatic must be init!");
        return context;
    }
}
