/*
 * Applies a start/end status bar colour pair, forcing both colours opaque. Before API 23, outside
 * EMUI and MIUI, it replaces light colours with a fixed grey.
 */
package com.lanrovan.android.appcreditloanmanager.helper;

import android.app.Activity;
import android.os.Build;

import com.lanrovan.android.appcreditloanmanager.sdk.statusbar.StatusBarUtil;
import com.lanrovan.android.appcreditloanmanager.util.RomUtils;

public class StatusBarHelper {

    public static void applyStatusBarColor(Activity activity,int start,int end){
        // OR-ing in 0xFF000000 sets the alpha byte to full, so 0x00336699 becomes 0xFF336699.
        int startColor =  start | 0xFF000000;
        int endColor = end | 0xFF000000;

        // Before API 23, outside EMUI and MIUI, colours lighter than the fixed grey fall back to it
        boolean isLightColor = startColor > 0xffd6d6d6 || endColor > 0xffd6d6d6;
        // With equal alpha bytes, the signed comparison orders colours by their RGB value with red
        // weighted first: 0xFFE0E0E0 counts as light, and the threshold itself does not.
        if (isLightColor && Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !RomUtils.isEmuiDevice() && !RomUtils.isMiuiDevice()) {
            startColor = 0xffd6d6d6;
            endColor = 0xffd6d6d6;
        }

        StatusBarUtil.setStatusBarColor(activity, startColor, endColor);
    }
}
