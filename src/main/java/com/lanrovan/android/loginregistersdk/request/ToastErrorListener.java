/*
 * Error listener that shows each WacError's message as a toast. Subclasses can override showError
 * to change how errors appear while keeping the same entry point.
 */
package com.lanrovan.android.loginregistersdk.request;

import com.lanrovan.android.loginregistersdk.LoginUtils;
import com.lanrovan.lib.wacvolley.toolbox.WacError;
import com.lanrovan.lib.wacvolley.toolbox.WacErrorListener;

public class ToastErrorListener extends WacErrorListener {

    protected void showError(WacError error) {
        LoginUtils.showToast(error.getMessage());
    }


    @Override
    public void onErrorResponse(WacError error) {
        showError(error);
    }
}
