package com.lanrovan.android.monitorsdk.g;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Switches shared by the monitor, and its notices to the developer.
 */
public final class MonitorGlobals {

    /** Set from MonitorConfig.isGlobalEnabled(): the monitor's notices are shown. */
    public static boolean globalEnabled;

    private MonitorGlobals() {
    }

    /** Shows {@code text} as a toast, from any thread, while notices are on. */
    public static void postNotice(final Context context, final String text) {
        LogUtil.info("MonitorSDK", text);
        if (!globalEnabled || context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
