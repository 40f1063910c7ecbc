/*
 * Shares through BaseWeiXinShare's flow, returning scene value 0, the chat-session scene, from
 * getScene.
 */
package com.soltabex.share.auth;

import android.app.Activity;

import com.soltabex.share.IAuthInfo;

/**
 * 微信好友
 */
public class WeiXin extends BaseWeiXinShare {
    public WeiXin(Activity context, IAuthInfo authData) {
        super(context, authData);
    }

    @Override
    public int getScene() {
        // 会话场景
        return 0;
    }
}
