/*
 * Sets up the status bar on API 21 and later. Equal status and navigation colours are set on the
 * bar directly. Unequal ones turn the bar transparent, extend the layout under it, and hand both
 * colours to StatusBarTinter.
 */
package com.lanrovan.android.appcreditloanmanager.sdk.statusbar;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

class LollipopStatusBar implements StatusBarStrategy {
    @TargetApi(21)
    @Override
    public void apply(Window window, int statusColor, int navigationColor) {
        // The system draws one colour; a gradient is drawn by the tinter's view under a
        // transparent bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Without this flag the window ignores setStatusBarColor.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (statusColor == navigationColor) {
            window.setStatusBarColor(statusColor);
        } else {
            window.setStatusBarColor(Color.TRANSPARENT);
            View decorView = window.getDecorView();
            // OR-ing onto the current flags keeps flags set elsewhere. LAYOUT_FULLSCREEN lets the
            // content, and so the tinter's view, reach under the transparent bar, and
            // LAYOUT_STABLE keeps the insets from changing as the bar shows or hides.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            new StatusBarTinter().apply(window, statusColor, navigationColor);
        }
    }
}
