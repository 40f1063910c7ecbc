/*
 * Answers the share library's questions about one channel type by picking among the static keys
 * below. QQ and QQ_ZONE share one pair of keys, TYPE_SINA_WEIBO has its own pair plus a redirect
 * URL, and every other type gets the WECHAT pair.
 */
package com.lanrovan.android.appcreditloanmanager.sdk.share;

import com.soltabex.share.AuthType;
import com.soltabex.share.IAuthInfo;

/**
 * The app's registration with each share / sign-in channel: the keys the channel's SDK is started
 * with.
 */
public class ShareAuthInfo implements IAuthInfo {
    private static final long serialVersionUID = 1L;

    /**
     * These are not final, so any code may assign them; the getters read them on each call, so a
     * new value is seen from then on.
     */
    public static String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    public static String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static String QQ_APP_KEY = "YOUR_QQ_APP_KEY";
    public static String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    public static String WEIBO_APP_SECRET = "YOUR_WEIBO_APP_SECRET";
    public static String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    private final AuthType type;

    public ShareAuthInfo(AuthType type) {
        this.type = type;
    }

    @Override
    public AuthType getType() {
        return type;
    }

    @Override
    public String getAppKey() {
        // The QQ_APP_ID constant serves as the key for both QQ types; any type not listed falls to
        // WECHAT_APP_ID.
        switch (type) {
            case TYPE_QQ:
            case TYPE_QQ_ZONE:
                return QQ_APP_ID;
            case TYPE_SINA_WEIBO:
                return WEIBO_APP_KEY;
            default:
                return WECHAT_APP_ID;
        }
    }

    @Override
    public String getAppSecret() {
        // Mirrors getAppKey, with QQ_APP_KEY as the secret for both QQ types.
        switch (type) {
            case TYPE_QQ:
            case TYPE_QQ_ZONE:
                return QQ_APP_KEY;
            case TYPE_SINA_WEIBO:
                return WEIBO_APP_SECRET;
            default:
                return WECHAT_APP_SECRET;
        }
    }

    @Override
    public String getRedirectUrl() {
        // Only TYPE_SINA_WEIBO has a redirect URL; every other type gets an empty string.
        return type == AuthType.TYPE_SINA_WEIBO ? WEIBO_REDIRECT_URL : "";
    }
}
