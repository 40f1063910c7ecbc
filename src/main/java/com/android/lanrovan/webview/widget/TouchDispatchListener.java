/*
 * Touch interceptor for PopupDialog's window that forwards each event to a fixed view through
 * PopupDialog.dispatchTouch and returns whether that view consumed it.
 */
package com.android.lanrovan.webview.widget;

import android.view.MotionEvent;
import android.view.View;

final class TouchDispatchListener implements View.OnTouchListener {

    private final View view;

    private TouchDispatchListener(View view) {
        this.view = view;
    }

    public static View.OnTouchListener create(View view) {
        return new TouchDispatchListener(view);
    }

    @Override public boolean onTouch(View v, MotionEvent event) {
        return PopupDialog.dispatchTouch(view, v, event);
    }
}
