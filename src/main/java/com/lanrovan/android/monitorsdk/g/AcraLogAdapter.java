/*
 * Routes ACRA's internal logging through LogUtil, so ACRA output obeys the same enable checks as
 * the SDK's own logs and returns 0 when suppressed. Each ACRALog level and argument shape maps
 * one-to-one onto the LogUtil method of the same level. Stack-trace formatting passes straight
 * through to Android's Log.
 */
package com.lanrovan.android.monitorsdk.g;

import org.acra.log.ACRALog;

public final class AcraLogAdapter implements ACRALog {

    @Override
    public int v(String tag, String msg) {
        return LogUtil.verbose(tag, msg);
    }

    @Override
    public int v(String tag, String msg, Throwable tr) {
        return LogUtil.verboseWithThrowable(tag, msg, tr);
    }

    @Override
    public int d(String tag, String msg) {
        return LogUtil.debug(tag, msg);
    }

    @Override
    public int d(String tag, String msg, Throwable tr) {
        return LogUtil.debugWithThrowable(tag, msg, tr);
    }

    @Override
    public int i(String tag, String msg) {
        return LogUtil.info(tag, msg);
    }

    @Override
    public int i(String tag, String msg, Throwable tr) {
        return LogUtil.infoWithThrowable(tag, msg, tr);
    }

    @Override
    public int w(String tag, String msg) {
        return LogUtil.warn(tag, msg);
    }

    @Override
    public int w(String tag, String msg, Throwable tr) {
        return LogUtil.warnWithThrowable(tag, msg, tr);
    }

    /**
     * This tag-and-throwable form has no message and maps to warnThrowable, which calls Log.w(tag,
     * t).
     */
    @Override
    public int w(String tag, Throwable tr) {
        return LogUtil.warnThrowable(tag, tr);
    }

    @Override
    public int e(String tag, String msg) {
        return LogUtil.error(tag, msg);
    }

    @Override
    public int e(String tag, String msg, Throwable tr) {
        return LogUtil.errorWithThrowable(tag, msg, tr);
    }

    /**
     * Formatting a trace is not gated by the enable checks, so this returns text even when logging
     * is off.
     */
    @Override
    public String getStackTraceString(Throwable tr) {
        return LogUtil.getStackTraceString(tr);
    }

}
