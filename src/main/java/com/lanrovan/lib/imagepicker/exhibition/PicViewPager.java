/*
 * Extends ViewPager to remember whether a child has disallowed touch interception, and during
 * multi-finger gestures it briefly re-allows interception for the dispatch so the pager still
 * handles those events.
 */
package com.lanrovan.lib.imagepicker.exhibition;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Description：解决滑动异常的
 */
public class PicViewPager extends ViewPager {
    private boolean interceptDisallowed = false;

    public PicViewPager(Context context) {
        super(context);
    }

    public PicViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        interceptDisallowed = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isDispatchTouch;
        if (ev.getPointerCount() > 1 && interceptDisallowed) {
            requestDisallowInterceptTouchEvent(false);
            isDispatchTouch = super.dispatchTouchEvent(ev);
            // The flag goes back to true after the dispatch so the child's request stays in force.
            requestDisallowInterceptTouchEvent(true);
        } else {
            isDispatchTouch = super.dispatchTouchEvent(ev);
        }
        return isDispatchTouch;
    }
}
