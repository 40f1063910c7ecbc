/*
 * Tracks whether the app is in the foreground through activity lifecycle callbacks, and triggers a
 * full push-data sync when it comes forward. The first activity start after the flag is cleared
 * raises the flag and syncs. An activity stop clears it only when the app's task or process no
 * longer looks foreground. Background transitions call an empty hook.
 */
package com.lanrovan.android.pushsdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import com.lanrovan.android.pushsdk.data.source.PushRepository;
import com.lanrovan.lib.common.device.StringSanitizer;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppForegroundWatcher implements Application.ActivityLifecycleCallbacks {

    private AtomicBoolean started= new AtomicBoolean(false);

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (!started.get()) {
            started.set(true);
            onAppForeground();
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
        if (started.get()) {
            // A stop alone does not mean background, because another of the app's activities may
            // be taking over, so the running state is checked first.
            if (isAppInBackground(activity)) {
                started.set(false);
                onAppBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    private void onAppBackground() {
    }

    private void onAppForeground(){
        PushRepository.getInstance().syncAll();
    }

    private boolean isAppInBackground(Context cxt) {
        boolean appInBackground = false;

        // check the task first
        String packageName = cxt.getPackageName();
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am == null ? null : am.getRunningTasks(1);
        // If the most recent task's top activity belongs to another package, the app counts as
        // backgrounded without checking processes.
        if (taskList != null && !taskList.isEmpty()) {
            ComponentName topActivity = taskList.get(0).topActivity;
            if (!StringSanitizer.isEqual(packageName, topActivity.getPackageName())) {
                return true;
            }

        }

        // check the process
        List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = am == null ? null : am.getRunningAppProcesses();
        // With no process list available, the app is reported as not in the background.
        if (appProcessInfoList == null || appProcessInfoList.isEmpty()) {
            return false;
        }

        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : appProcessInfoList) {
            if(pid != info.pid){
                continue;
            }
            // Only this process's entry decides, and anything other than foreground importance
            // counts as background; if no entry matches, the result stays false.
            appInBackground = (info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
            break;
        }
        return appInBackground;

    }
}
