/*
 * Keeps the app alive after crashes it attributes to the SDK and reports them instead.
 * guardMainLooper posts a task to the main thread that reruns Looper.loop after each caught
 * throwable, and registers this object so uncaughtException handles crashes on other threads. A
 * throwable counts as the SDK's when a stack frame's class name contains a registered SDK package
 * name. In debug mode main-thread crashes are rethrown and uncaughtException returns false for
 * every throwable.
 */
package com.lanrovan.android.monitorsdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrovan.android.SDKManager.core.SdkRegistry;
import com.lanrovan.android.monitorsdk.crash.CrashListener;
import com.lanrovan.android.monitorsdk.performance.PerformanceMonitor;
import com.lanrovan.android.monitorsdk.g.LogUtil;
import com.lanrovan.lib.common.sdk.SdkManager;

import java.util.ArrayList;
import java.util.List;

public class CrashHandler implements CrashListener {
    private PerformanceMonitor monitor;

    /**
     * uncaughtException reads monitor for its background check. If monitor is still null there,
     * the exception is caught and false is returned.
     */
    public void guardMainLooper(PerformanceMonitor monitor, final Runnable runnable) {
        this.monitor = monitor;
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                // Looper.loop does not return while the main looper runs, so this only repeats
                // after a throwable. App crashes are rethrown and end the loop. SDK crashes are
                // reported, the runnable runs again, and the main looper resumes inside this
                // posted task.
                while (true) {
                    try {
                        runnable.run();
                        Looper.loop();
                    } catch (Throwable e) {
                        if (SdkManager.getInstance().getExtractor().isDebugMode() || !isCausedBySdk(e)) {
                            throw e;
                        }
                        MonitorManager.reportException("appCrash", e, true);
                    }
                }
            }

        });

        MonitorManager.setCrashListener(this);
    }

    /**
     * uncaughtExceptionHandler 返回true代表交给sdk处理异常
     */
    @Override
    public boolean uncaughtException(Thread thread, Throwable t) {
        try {
            if (!SdkManager.getInstance().getExtractor().isDebugMode() && isCausedBySdk(t)) {
                MonitorManager.reportException("appCrash", t, true);
                return true;
            }

            // Outside debug mode, a non-SDK crash on another thread is reported and swallowed
            // while the app is in the foreground. In the background, false is returned so the
            // crash is not handled here.
            if (!SdkManager.getInstance().getExtractor().isDebugMode() && thread != Looper.getMainLooper().getThread()) {
                if (monitor.inBackground) {
                    return false;
                }
                MonitorManager.reportException("appCrash", t, true);
                return true;
            }

        } catch (Throwable ignore) {
        }

        return false;
    }
    /**
     * With no registered names, a frame in com.lanrovan.android.monitorsdk.MonitorManager matches
     * the fallback package. Frames whose class name contains CrashHandler's own name, such as its
     * posted loop task, are skipped. That frame sits under every main-thread crash and would
     * otherwise mark every crash as the SDK's.
     */
    private boolean isCausedBySdk(Throwable t) {
        boolean result = false;
        try {
            StackTraceElement[] stackTraceElements = t.getStackTrace();
            //查询sdk包名
            List<String> bypassSystems = SdkRegistry.getInstance().getPackageNames();
            if (null == bypassSystems || bypassSystems.isEmpty()) {
                bypassSystems = new ArrayList<>();
                bypassSystems.add("com.lanrovan.android.monitorsdk");
            }
            if (stackTraceElements == null || stackTraceElements.length <= 0) {
                return false;
            }
            for (StackTraceElement element : stackTraceElements) {
                if (element == null) {
                    continue;
                }
                String className = element.getClassName();
                if (TextUtils.isEmpty(className)) {
                    continue;
                }
                //类名匹配
                for (String packagename : bypassSystems) {
                    LogUtil.debug("ExceptionProcessor", packagename);
                    if (className.contains(packagename) && !className.contains(CrashHandler.class.getName())) {
                        result = true;
                    }
                }
            }
        } catch (Throwable ignore) {
            // Any failure during the check counts as not caused by the SDK, so the crash is not
            // swallowed.
            result = false;
        }
        return result;
    }
}
