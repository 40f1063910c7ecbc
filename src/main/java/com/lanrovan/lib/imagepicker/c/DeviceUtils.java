/*
 * Reads the default display's width and height in pixels through the window service, and checks
 * whether external storage can be used. The storage check starts from true and turns false only
 * for states named in its list.
 */
package com.lanrovan.lib.imagepicker.c;

import android.content.Context;
import android.os.Environment;
import android.view.WindowManager;

/**
 * 设备相关工具类
 */
public class DeviceUtils {

    /**
     * 获取设备宽度（px）
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * 获取设备高度（px）
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        return wm.getDefaultDisplay().getHeight();
    }

    /**
     * 判断SD卡上的文件夹是否可用
     */
    public static boolean isSdCardMounted() {
        boolean ret = true;

        // Only the state string is read, so the check makes no file system access.
        String state = Environment.getExternalStorageState();

        // A MEDIA_MOUNTED state skips the loop and returns true straight away.
        if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            // A read-only mount is listed here too, so such storage counts as unavailable.
            String[] statusArray = {
                    Environment.MEDIA_SHARED,
                    Environment.MEDIA_UNMOUNTED,
                    Environment.MEDIA_UNMOUNTABLE,
                    Environment.MEDIA_BAD_REMOVAL,
                    Environment.MEDIA_REMOVED,
                    Environment.MEDIA_NOFS,
                    Environment.MEDIA_CHECKING,
                    Environment.MEDIA_MOUNTED_READ_ONLY};

            // A state matching none of these entries, for example one not in this list, leaves the
            // result true.
            for (int i = 0; i < statusArray.length; i++) {
                if (state.equalsIgnoreCase(statusArray[i])) {
                    ret = false;
                    break;
                }
            }
        }

        return ret;
    }
}
