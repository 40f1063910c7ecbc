package com.lanrovan.android.loginregistersdk.c;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanrovan.lib.common.sdk.SdkManager;

/**
 * Shows each message as a long Toast through the context held by SdkManager. Nothing is shown when
 * that context is null, and the text overload also ignores null or empty strings.
 */
public class ToastMessageSink implements MessageSink {
    @Override
    public void showMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            Context context = SdkManager.getInstance().getContext();
            if (context != null) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void showMessage(int resId) {
        Context context = SdkManager.getInstance().getContext();
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
        }
    }
}
