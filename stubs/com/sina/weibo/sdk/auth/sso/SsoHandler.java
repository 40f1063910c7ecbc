/*
 * Stand-in for the Weibo SDK (not served): Weibo is another company's program. authorize answers
 * as the Weibo app would for a user who agrees: a token whose uid and token are made from the app
 * key that WbSdk.install was given, delivered on the main looper. With no app key it answers a
 * failure.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    private static final long EXPIRES_IN = 157679999L;

    public SsoHandler(Activity activity) {
    }

    public void authorize(final WbAuthListener listener) {
        final AuthInfo info = WbSdk.getAuthInfo();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (info == null || info.getAppKey() == null || info.getAppKey().isEmpty()) {
                    listener.onFailure(new WbConnectErrorMessage("21301", "no app key"));
                } else {
                    String key = info.getAppKey();
                    listener.onSuccess(new Oauth2AccessToken("wb-uid-" + key, "wb-token-" + key,
                            "wb-refresh-" + key, EXPIRES_IN));
                }
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
