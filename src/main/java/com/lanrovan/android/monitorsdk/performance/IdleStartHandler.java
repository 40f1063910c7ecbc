/*
 * When the registering thread's queue first goes idle, clears MonitorManager.reportEnabled and
 * logs that the start was not fully cold. Returning false drops the handler after that one run.
 */
package com.lanrovan.android.monitorsdk.performance;

import android.os.Looper;
import android.os.MessageQueue;

import com.lanrovan.android.monitorsdk.MonitorManager;
import com.lanrovan.android.monitorsdk.g.LogUtil;

public class IdleStartHandler implements MessageQueue.IdleHandler {

    @Override
    public boolean queueIdle() {
        MonitorManager.reportEnabled = false;
        LogUtil.debug("PerformanceMonitor", "非完全冷启动");
        return false;
    }

    public void register() {
        // Both register and unregister act on the calling thread's queue and do nothing on a
        // thread without a Looper.
        if(Looper.myLooper() != null) {
            Looper.myQueue().addIdleHandler(this);
        }
    }

    public void unregister() {
        if(Looper.myLooper() != null) {
            Looper.myQueue().removeIdleHandler(this);
        }
    }
}
