/*
 * Picks one status bar strategy per process by API level and routes every tinting request through
 * it. Callers pass colors to setStatusBarColor, which derives a light flag from their brightness,
 * or call setWindowStatusBar directly. That method skips fullscreen windows and does nothing while
 * StatusBarState.disabled is set; otherwise it applies the strategy and then sets light mode.
 */
package com.lanrovan.android.appcreditloanmanager.sdk.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.ColorInt;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class StatusBarUtil {

    /**
     * Set once in the static initializer and shared by every call in the process.
     */
    static StatusBarStrategy impl;

    static {
        // Chooses the newest strategy the API level supports; Lollipop-level devices whose
        // build.prop has the EMUI key fall through to the KitKat strategy, and isEmuiDevice runs
        // only for levels from Lollipop up to, but not including, M.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            impl = new MarshmallowStatusBar();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isEmuiDevice()) {
            impl = new LollipopStatusBar();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            impl = new KitKatStatusBar();
        } else {
            // Below KitKat, tinting does nothing.
            impl = new StatusBarStrategy() {
                @Override
                public void apply(Window window, int statusColor, int navigationColor) {

                }
            };
        }
    }

    /**
     * Reports whether the system build.prop file defines the EMUI API level key; a missing file or
     * any read error yields false, and once the stream is opened it is closed in every case.
     */
    static private boolean isEmuiDevice() {
        boolean emuiDevice = false;
        File propFile = new File(Environment.getRootDirectory(), "build.prop");
        if (propFile.exists()) {
            FileInputStream fis = null;
            Properties prop = new Properties();
            try {
                fis = new FileInputStream(propFile);
                prop.load(fis);
                if (prop.containsKey("ro.build.hw_emui_api_level")) {
                    emuiDevice = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return emuiDevice;
    }

    /**
     * Light mode is requested when either color scores above 225; white scores 255, so a white
     * status color sets light to true.
     */
    public static void setStatusBarColor(Activity act, @ColorInt int statusColor, @ColorInt int navigationColor){
        setActivityStatusBar(act, statusColor, navigationColor,
                getColorBrightness(statusColor) > 225 || getColorBrightness(navigationColor) > 225);
    }

    // Approximate perceived brightness of the color, 0..255.
    public static int getColorBrightness(@ColorInt int color) {
        int blue = Color.blue(color);
        int green = Color.green(color);
        int red = Color.red(color);
        // The weights 38, 75 and 15 sum to 128, so shifting by 7 divides by 128 and keeps the
        // result within 0 to 255; pure red gives 255*38 >> 7 = 75.
        return (red * 38 + green * 75 + blue * 15) >> 7;
    }

    public static void setActivityStatusBar(Activity activity, @ColorInt int statusColor, @ColorInt int navigationColor, boolean light) {
        setWindowStatusBar(activity.getWindow(), statusColor, navigationColor, light);
    }

    public static void setWindowStatusBar(Window window, @ColorInt int statusColor, @ColorInt int navigationColor, boolean light) {
        // A fullscreen window shows no status bar, so neither its tint nor its light mode is
        // changed.
        if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) > 0) {
            return;
        }
        if (StatusBarState.disabled) {
            return;
        }
        impl.apply(window, statusColor, navigationColor);
        // Light mode is applied even when the strategy does nothing, as it does below KitKat.
        StatusBarLightMode.setLightMode(window, light);
    }

    @TargetApi(value = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    static void setFitSystemWindows(Window window, boolean fitSystemWindows){
        // Only the first child of the content frame is changed; if the content frame has no child,
        // the call does nothing.
        ViewGroup mContentView =((ViewGroup) window.findViewById(android.R.id.content));
        View contentChild = mContentView.getChildAt(0);
        if (contentChild != null){
            contentChild.setFitsSystemWindows(fitSystemWindows);
        }
    }

}
