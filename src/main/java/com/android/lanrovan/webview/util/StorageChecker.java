/*
 * Checks that external storage is mounted. When it is not, a state from the known list shows its
 * matching toast, and the check returns false either way.
 */
package com.android.lanrovan.webview.util;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.android.lanrovan.webview.R;

public class StorageChecker {

    // check storage sdcard
    public static boolean checkStorageMounted(final Context ctx) {
        String sdcard = Environment.getExternalStorageState();
        if (sdcard.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return true;
        }

        // msgs and aleats are parallel: index i of each belongs to the same state, so both arrays
        // must keep the same order and length.
        String[] msgs = new String[]{Environment.MEDIA_SHARED, Environment.MEDIA_UNMOUNTED, Environment.MEDIA_UNMOUNTABLE, Environment.MEDIA_BAD_REMOVAL, Environment.MEDIA_REMOVED, Environment.MEDIA_NOFS, Environment.MEDIA_CHECKING, Environment.MEDIA_MOUNTED_READ_ONLY};
        int[] aleats = new int[]{R.string.webv_Alert_MEDIA_SHARED, R.string.webv_Alert_MEDIA_UNMOUNTED, R.string.webv_Alert_MEDIA_UNMOUNTABLE, R.string.webv_Alert_MEDIA_BAD_REMOVAL, R.string.webv_Alert_MEDIA_REMOVED, R.string.webv_Alert_MEDIA_NOFS, R.string.webv_Alert_MEDIA_CHECKING, R.string.webv_Alert_MEDIA_MOUNTED_READ_ONLY};

        for (int i = 0; i < msgs.length; i++) {
            // A read-only mount also fails the check and shows its own message.
            if (sdcard.equalsIgnoreCase(msgs[i])) {
                Toast.makeText(ctx, aleats[i], Toast.LENGTH_LONG).show();
                return false;
            }
        }

        // A state outside the list returns false with no toast.
        return false;
    }


}
