/*
 * Tints the bars on API 19 by making the status bar translucent so the window draws behind it,
 * then painting a colored view into that area through StatusBarTinter.
 */
package com.lanrovan.android.appcreditloanmanager.sdk.statusbar;

import android.annotation.TargetApi;
import android.view.Window;
import android.view.WindowManager;

class KitKatStatusBar implements StatusBarStrategy {
    @TargetApi(19)
    @Override
    public void apply(Window window, int statusColor, int navigationColor) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        StatusBarTinter tinter = new StatusBarTinter();
        tinter.apply(window, statusColor, navigationColor);
    }
}
