/*
 * Stand-in for the QQ SDK (not served): QQ is another company's program. login answers as the QQ
 * app would for a user who agrees (ret 0, an open id and token made from the app id); shareToQQ
 * and shareToQzone answer ret 0. Answers arrive on the main looper, as from the QQ app.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private static final long EXPIRES_IN = 7776000L;
    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        if (appId == null || appId.isEmpty()) {
            return null;
        }
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public void logout(Context context) {
        token.setAccessToken(null, 0);
        token.setOpenId(null);
    }

    /**
     * The scope is ignored and the user is never asked here. The QQ SDK opens QQ's sign-in for the
     * user to agree or cancel.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final String openId = "qq-openid-" + token.getAppId();
        final String accessToken = "qq-token-" + token.getAppId();
        answer(new Runnable() {
            @Override
            public void run() {
                token.setOpenId(openId);
                token.setAccessToken(accessToken, EXPIRES_IN);
                complete(listener, "openid", openId, "access_token", accessToken);
            }
        });
        return 0;
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public String getAccessToken() {
        return token.getAccessToken();
    }

    public long getExpiresIn() {
        return token.getExpiresIn();
    }

    public QQToken getQQToken() {
        return token;
    }

    /**
     * The activity and params are ignored here, so any bundle gets ret 0. The QQ SDK hands them to
     * the QQ app, which can also report an error or a cancel.
     */
    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        answer(new Runnable() {
            @Override
            public void run() {
                complete(listener);
            }
        });
    }

    public void shareToQzone(Activity activity, Bundle params, final IUiListener listener) {
        shareToQQ(activity, params, listener);
    }

    private static void complete(IUiListener listener, String... pairs) {
        try {
            JSONObject json = new JSONObject().put("ret", 0);
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                json.put(pairs[i], pairs[i + 1]);
            }
            listener.onComplete(json);
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage(), null));
        }
    }

    private static void answer(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
