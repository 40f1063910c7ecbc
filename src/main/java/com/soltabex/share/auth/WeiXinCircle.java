/*
 * Shares through BaseWeiXinShare's flow, returning scene value 1, the timeline scene, from
 * getScene.
 */
package com.soltabex.share.auth;

import android.app.Activity;

import com.soltabex.share.IAuthInfo;

/**
 * 微信朋友圈
 */
public class WeiXinCircle extends BaseWeiXinShare {
    public WeiXinCircle(Activity activity, IAuthInfo authData) {
        super(activity, authData);
    }

    @Override
    public int getScene() {
        // 朋友圈场景
        return 1;
    }

}
