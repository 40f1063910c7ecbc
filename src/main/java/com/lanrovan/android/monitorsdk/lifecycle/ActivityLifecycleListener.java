package com.lanrovan.android.monitorsdk.lifecycle;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

/**
 * What ActivityLifecycleMonitor hands on: the activity lifecycle, layout and draw passes and
 * touches.
 */
public interface ActivityLifecycleListener {

    void onActivityCreated(Activity activity, Bundle savedInstanceState);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivitySaveInstanceState(Activity activity, Bundle outState);

    void onActivityDestroyed(Activity activity);

    /** A non-empty result claims the touch; its Boolean value is the dispatch result. */
    String onTouch(Window.Callback callback, MotionEvent ev);

    void onIdle(long cost);

    void onTouchCount();

    default void onGlobalLayout() {
    }

    default void onPreDraw(long time) {
    }
}
