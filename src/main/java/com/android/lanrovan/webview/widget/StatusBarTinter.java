/*
 * Before API 21 it does nothing. From API 21 it scales each colour channel down by alpha and sets
 * the result, always fully opaque, as the status bar colour.
 */
package com.android.lanrovan.webview.widget;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar like the nav bar; alpha darkens the colour (0 keeps it, 255 gives black).
 */
public class StatusBarTinter {

    public static void tint(Activity activity, int color, int alpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // Example: alpha 128 gives keep = 1 - 128/255 ≈ 0.498, so a red of 200 becomes (int)(200 ×
        // 0.498 + 0.5) = 100; the input colour's own alpha is dropped.
        float keep = 1 - alpha / 255f;
        int tinted = Color.argb(255, (int) (Color.red(color) * keep + 0.5f),
                (int) (Color.green(color) * keep + 0.5f), (int) (Color.blue(color) * keep + 0.5f));
        Window window = activity.getWindow();
        // setStatusBarColor takes effect only while the window draws the system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(tinted);
    }
}
