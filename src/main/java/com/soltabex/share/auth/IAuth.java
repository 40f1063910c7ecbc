/*
 * Contract for third-party providers: doAuth yields an AuthResult stream and share posts
 * ShareData. SHARE_LOGO names the fallback asset image.
 */
package com.soltabex.share.auth;

import com.soltabex.share.AuthResult;
import com.soltabex.share.ShareData;

import rx.Observable;

/**
 * 三方授权接口
 */
public interface IAuth {

    String SHARE_LOGO = "share_logo.png";

    /**
     * 进行授权,结果返回到AuthResult
     */
    Observable<AuthResult> doAuth();

    /**
     * 分享一张图/一个链接
     */
    void share(ShareData shareData);

}
