/*
 * Static helpers for app storage: an external-storage path, the app's private data directory, and
 * saving the launcher icon there as a PNG. saveAppIconTo chains getDataDir, toBitmap and
 * saveBitmap. The checked failures in those steps are absorbed rather than thrown.
 */
package com.android.lanrovan.webview.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.lanrovan.lib.common.sdk.SdkManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AppUtils {
    /**
     * Evaluated once at class load, so SdkManager must already hold a context before AppUtils is
     * first used. The value is the external storage root, then a fixed folder, then the package
     * name.
     */
    public static String storePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/examplecorp/" + SdkManager.getInstance().getContext().getPackageName();

    public static String getDataDir(final Context c) {
        PackageManager pm = c.getApplicationContext().getPackageManager();
        String strPackName = c.getApplicationContext().getPackageName();
        // Stays null if the package lookup throws NameNotFoundException, and null is returned.
        String dataDir = null;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(strPackName, 0);
            dataDir = packageInfo.applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return dataDir;
    }

    public static String saveAppIconTo(final Context c, String imageName) {
        // Returned as the empty string when the icon lookup throws.
        String path = "";
        try {
            PackageManager pm = c.getPackageManager();
            Drawable d = pm.getApplicationIcon(c.getPackageName());
            Bitmap b = toBitmap(d);
            path = getDataDir(c) + "/" + imageName;

            // The path is returned even when toBitmap yields null and saveBitmap writes nothing,
            // so callers cannot assume the file exists.
            saveBitmap(b, path, Bitmap.CompressFormat.PNG);
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return path;
    }

    private static Bitmap toBitmap(Drawable d) {
        // Only BitmapDrawable icons can be saved; any other drawable type gives null.
        if (d == null || !(d instanceof BitmapDrawable)) {
            return null;
        }

        BitmapDrawable bd = (BitmapDrawable) d;
        return bd.getBitmap();
    }

    private static void saveBitmap(Bitmap bm, String fileName, Bitmap.CompressFormat format) {
        if (bm != null) {
            File file = new File(fileName);
            FileOutputStream bos = null;
            try {
                bos = new FileOutputStream(file);
                // With the PNG format that saveAppIconTo passes, the quality value 100 is ignored,
                // since PNG is lossless.
                bm.compress(format, 100, bos);
                bos.close();
            } catch (IOException e) {
                // On a write failure the stream is closed best-effort and the error is dropped.
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e1) {
                    }
                }
            }
        }
    }

}
