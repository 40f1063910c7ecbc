/*
 * Paints the status bar area by placing a colored view at the top of the window's decor view and
 * then insetting the content below it. Later calls on the same window find that view by its tag
 * and reuse it, so repeated tinting recolors one bar instead of stacking new ones.
 */
package com.lanrovan.android.appcreditloanmanager.sdk.statusbar;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public class StatusBarTinter {
    public void apply(Window window, int statusColor, int navigationColor) {
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        View barView = decorView.findViewWithTag("ghStatusBarView");
        if (barView == null) {
            barView = new StatusBarView(window.getContext());
            barView.setTag("ghStatusBarView");
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP;
            barView.setLayoutParams(params);
            decorView.addView(barView);
        }
        // Equal colors give a solid fill; different colors give a left-to-right gradient, so red
        // then blue fades from red to blue across the bar's width.
        if (statusColor == navigationColor) {
            barView.setBackgroundColor(statusColor);
        } else {
            int[] mColors = new int[]{statusColor, navigationColor};
            GradientDrawable mGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, mColors);
            barView.setBackground(mGradientDrawable);
        }
        // Makes the first content child fit system windows so its layout is inset below the bar
        // instead of drawn under it.
        StatusBarUtil.setFitSystemWindows(window, true);
    }
}
