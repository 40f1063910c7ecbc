package com.lanrovan.android.monitorsdk.crash;

/**
 * Asked first about every uncaught exception (MonitorManager.setCrashListener); the crash reporter
 * handles the ones it does not take.
 */
public interface CrashListener {

    /**
     * @return true when the exception is handled here and the app goes on
     */
    boolean uncaughtException(Thread thread, Throwable t);
}
