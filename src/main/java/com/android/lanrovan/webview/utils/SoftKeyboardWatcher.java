/*
 * Shrinks an Activity's first content child while the soft keyboard covers part of the window, and
 * restores it to MATCH_PARENT when the keyboard is gone. The constructor hooks a layout listener
 * on the content view. Each layout pass finds the child once, compares the visible window height
 * with the last value seen and, when that height changes, resizes the child.
 */
package com.android.lanrovan.webview.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.lanrovan.lib.common.device.ViewUtils;

public class SoftKeyboardWatcher {

    private View contentView;
    /**
     * Starts at 0, so the first layout pass with a nonzero visible height runs the adjustment.
     */
    private int lastVisibleHeight;
    private final Activity activity;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = KeyboardLayoutListener.create(this);
    private FrameLayout.LayoutParams contentParams;

    public SoftKeyboardWatcher(Activity activity) {
        this.activity = activity;
        View content = ViewUtils.findView(activity, android.R.id.content);
        if (content != null) {
            content.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    final void onLayoutChanged() {
        findContentView();
        if (contentView != null) {
            adjustLayout();
        }
    }

    private void findContentView() {
        if (contentView == null) {
            // The cast assumes the content view is a FrameLayout; if it has no child yet, the
            // lookup repeats on the next layout pass.
            FrameLayout content = (FrameLayout) ViewUtils.findView(activity, android.R.id.content);
            if (content.getChildCount() > 0) {
                contentView = content.getChildAt(0);
                contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
            }
        }
    }

    private void adjustLayout() {
        int usableHeightNow = getVisibleHeight();
        if (usableHeightNow != lastVisibleHeight) {
            int usableHeightSansKeyboard = contentView.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // The keyboard counts as shown when it hides more than a quarter of the root height.
            // For example, with root 2000 and visible 1200 the difference is 800, which exceeds
            // 500, so the height becomes 2000 - y - 800, that is 1200 - y.
            boolean keyboardVisible = heightDifference > (usableHeightSansKeyboard / 4);
            if (keyboardVisible) {
                contentParams.height = (int) (usableHeightSansKeyboard - contentView.getY() - heightDifference);
            } else {
                contentParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            contentView.requestLayout();
            lastVisibleHeight = usableHeightNow;
        }
    }

    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }
}
