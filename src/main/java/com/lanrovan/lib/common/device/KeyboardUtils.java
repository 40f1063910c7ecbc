/*
 * Hides the soft keyboard for the activity's focused view. It returns false without asking the
 * input method manager when nothing has focus.
 */
package com.lanrovan.lib.common.device;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static boolean hideKeyboard(Activity activity) {
        boolean isSucceed = false;
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The result is whatever InputMethodManager reports.
            isSucceed = imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getWindowToken(), 0);
        }
        return isSucceed;
    }

}
