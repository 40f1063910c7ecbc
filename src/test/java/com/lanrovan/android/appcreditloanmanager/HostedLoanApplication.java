package com.lanrovan.android.appcreditloanmanager;

import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import com.lanrovan.android.monitorsdk.CrashHandler;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubserver.StubServer;

/**
 * LoanApplication as the host, Robolectric, runs it (robolectric.properties names it). The stand-in
 * servers are up before the app starts, as the real ones would be. The monitor's
 * CrashHandler posts a message that runs its task and then re-enters Looper.loop() on the main
 * looper; under Robolectric the test itself drives that looper, so the nested loop would never
 * hand back. Right after LoanApplication.onCreate the message is taken out and its task runs.
 * Frames are drawn as the test moves the clock, one each 16 ms, as the monitor's FPS counter
 * would otherwise ask for frame after frame without end.
 */
public class HostedLoanApplication extends LoanApplication {

    @Override
    public void onCreate() {
        StubServer.start();
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        super.onCreate();
        handOverMainLooperGuard();
    }

    public static void handOverMainLooperGuard() {
        MessageQueue queue = Looper.getMainLooper().getQueue();
        Runnable task = null;
        synchronized (queue) {
            Message previous = null;
            Message message = ReflectionHelpers.getField(queue, "mMessages");
            while (message != null) {
                Message next = ReflectionHelpers.getField(message, "next");
                Runnable callback = message.getCallback();
                if (callback != null && callback.getClass().getName().startsWith(CrashHandler.class.getName())) {
                    task = ReflectionHelpers.getField(callback, "val$runnable");
                    if (previous == null) {
                        ReflectionHelpers.setField(queue, "mMessages", next);
                    } else {
                        ReflectionHelpers.setField(previous, "next", next);
                    }
                } else {
                    previous = message;
                }
                message = next;
            }
        }
        if (task != null) {
            task.run();
        }
    }
}
