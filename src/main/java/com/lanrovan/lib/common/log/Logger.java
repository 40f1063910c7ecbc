/*
 * Wrapper over android.util.Log gated by the static enabled flag, which starts false. While
 * disabled, every call skips Log and returns 0, or an empty string for getStackTrace. When
 * enabled, it returns what Log returns.
 */
package com.lanrovan.lib.common.log;

import android.util.Log;

public class Logger {

    /**
     * Public and mutable; setting it to true lets output through.
     */
    public static boolean enabled = false;

    public static int debug(String tag, String msg) {
        return !enabled ? 0 : Log.d(tag, msg);
    }

    public static int debug(String tag, String msg, Throwable tr) {
        return !enabled ? 0 : Log.d(tag, msg, tr);
    }

    public static int info(String tag, String msg) {
        return !enabled ? 0 : Log.i(tag, msg);
    }

    public static int warn(String tag, String msg) {
        return !enabled ? 0 : Log.w(tag, msg);
    }

    public static int warn(String tag, String msg, Throwable tr) {
        return !enabled ? 0 : Log.w(tag, msg, tr);
    }

    public static int error(String tag, String msg) {
        return !enabled ? 0 : Log.e(tag, msg);
    }

    public static int error(String tag, String msg, Throwable tr) {
        return !enabled ? 0 : Log.e(tag, msg, tr);
    }

    public static String getStackTrace(Throwable tr) {
        return !enabled ? "" : Log.getStackTraceString(tr);
    }

}
