/*
 * Turns activity lifecycle events into a single notification each time the app returns to the
 * foreground. An AtomicBoolean records whether the app counts as foreground. onActivityStarted
 * fires the callback only on the change from false to true, and onActivityStopped clears the flag
 * only when isInBackground reports that the app left the screen. As a result, moving between the
 * app's own activities does not fire the callback again.
 */
package com.lanrovan.android.configsdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import com.lanrovan.lib.common.device.StringSanitizer;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.functions.Action0;

/**
 * ConfigSDK
 * <p/>
 * ForegroundCallback 通过 Activity 生命周期检测页面切换，用于实现 app 从后台切换到前台的通知。
 */
public class ForegroundCallback implements Application.ActivityLifecycleCallbacks {

    private Action0 callback;

    /**
     * Starts false, so the first activity start after creation fires the callback.
     */
    private AtomicBoolean foreground = new AtomicBoolean(false);

    public ForegroundCallback(Action0 callback) {
        this.callback = callback;
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // 前台
        if (!foreground.get()) {
            foreground.set(true);
            notifyForeground();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (foreground.get()) {
            // If another activity of this app is still in front, the flag stays true, and the next
            // start does not notify.
            if (isInBackground(activity)) {
                foreground.set(false);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    private void notifyForeground() {
        callback.call();
    }

    /**
     * 判断当前是否是后台
     *
     * @param cxt context
     * @return true，后台。
     */
    private boolean isInBackground(Context cxt) {
        // Checks two ways in turn. If the top task's top activity belongs to another package, the
        // app is in background. Otherwise the result comes from this process's importance.
        String packageName = cxt.getPackageName();
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am == null ? null : am.getRunningTasks(1);
        if (taskList != null && !taskList.isEmpty()) {
            ComponentName topActivity = taskList.get(0).topActivity;
            if (!StringSanitizer.isEqual(packageName, topActivity.getPackageName())) {
                return true;
            }
        }

        List<ActivityManager.RunningAppProcessInfo> appProcess = am == null ? null : am.getRunningAppProcesses();
        if (appProcess != null && !appProcess.isEmpty()) {
            for (ActivityManager.RunningAppProcessInfo process : appProcess) {
                if (android.os.Process.myPid() == process.pid) {
                    // Any importance other than IMPORTANCE_FOREGROUND counts as background.
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }

        // With no task or process information the app is treated as foreground, so the flag stays
        // true.
        return false;
    }
}
