/*
 * Static wrappers over android.util.Log that write only when the SDK extractor reports enabled and
 * the public enabled flag is true. Otherwise they skip the write and return 0 in place of Log's
 * byte count. Every level method evaluates both conditions on each call, so changing either one
 * takes effect on the next log line. getStackTraceString is not gated.
 */
package com.lanrovan.android.monitorsdk.g;

import android.util.Log;

import com.lanrovan.lib.common.sdk.SdkManager;

public class LogUtil {

    /**
     * Process-wide switch, on by default. Setting it to false silences every level even when the
     * extractor is enabled.
     */
    public static boolean enabled = true;

    public static int verbose(String tag, String msg) {
        // The SdkManager check is evaluated first, so SdkManager.getInstance().getExtractor() is
        // consulted even when enabled is false.
        return SdkManager.getInstance().getExtractor().isEnabled() && enabled ? Log.v(tag, msg) : 0;
    }

    public static int verboseWithThrowable(String tag, String msg, Throwable t) {
        return SdkManager.getInstance().getExtractor().isEnabled() && enabled ? Log.v(tag, msg, t) : 0;
    }

    public static int debug(String tag, String msg) {
        return SdkManager.getInstance().getExtractor().isEnabled() && enabled ? Log.d(tag, msg) : 0;
    }

    public static int debugWithThrowable(String tag, String msg, Throwable t) {
        return SdkManager.getInstance().getExtractor().isEnabled() && enabled ? Log.d(tag, msg, t) : 0;
    }

    public static int info(String tag, String msg) {
        return SdkManager.getInstance().getExtractor().isEnabled() && enabled ? Log.i(tag, msg) : 0;
    }

    public static int infoWithThrowable(String tag, String msg, Throwable t) {
        return SdkManager.getInstance().getExtractor().isEnabled() && enabled ? Log.i(tag, msg, t) : 0;
    }

    public static int warn(String tag, String msg) {
        return SdkManager.getInstance().getExtractor().isEnabled() && enabled ? Log.w(tag, msg) : 0;
    }

    public static int warnWithThrowable(String tag, String msg, Throwable t) {
        return SdkManager.getInstance().getExtractor().isEnabled() && enabled ? Log.w(tag, msg, t) : 0;
    }

    public static int warnThrowable(String tag, Throwable t) {
        return SdkManager.getInstance().getExtractor().isEnabled() && enabled ? Log.w(tag, t) : 0;
    }

    public static int error(String tag, String msg) {
        return SdkManager.getInstance().getExtractor().isEnabled() && enabled ? Log.e(tag, msg) : 0;
    }

    public static int errorWithThrowable(String tag, String msg, Throwable t) {
        return SdkManager.getInstance().getExtractor().isEnabled() && enabled ? Log.e(tag, msg, t) : 0;
    }

    public static String getStackTraceString(Throwable t) {
        return Log.getStackTraceString(t);
    }

}
