package com.lanrovan.android.appcreditloanmanager.sdk.statusbar;

import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Dark status bar icons on a light bar (API 23 and up), light icons otherwise.
 */
class StatusBarLightMode {

    static void setLightMode(Window window, boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
