package com.lanrovan.android.loginregistersdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Root layout that, when the input method shrinks it, scrolls its content up so that the adjust
 * view (the login button) stays visible above the keyboard.
 */
public class InputMethodAdjustRelativeLayout extends RelativeLayout {

    private View adjustView;

    public InputMethodAdjustRelativeLayout(Context context) {
        super(context);
    }

    public InputMethodAdjustRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdjustView(View view) {
        adjustView = view;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (adjustView == null) {
            return;
        }
        int bottom = adjustView.getBottom();
        // Shrunk below the adjust view: scroll up by the hidden part; grown back: scroll home.
        scrollTo(0, h < oldh && bottom > h ? bottom - h : 0);
    }
}
