/*
 * Holds the outcome of a sign-in or share: the token pair, the source account, the nickname, the
 * expiry value and the channel. The channel is never set on its own. setAuthType derives it from
 * the type through ShareJsonData.type2Int, so the two fields stay in step. Every getter and setter
 * first calls SdkRegistry.initSdk with "shareSDK" before touching its field.
 */
package com.soltabex.share;

import com.lanrovan.android.SDKManager.core.SdkRegistry;

/**
 * <p>
 * 鉴权的结果数据。
 */

public class AuthResult {
    private AuthType authType;
    private String token;
    private String refreshToken;
    private String sourceAccount;
    private String nickName;
    /**
     * Stored exactly as passed to setExpiresTime; no unit conversion or clock offset is applied
     * here.
     */
    private long expiresTime;
    /**
     * Integer channel code mirroring authType, for example 4 for TYPE_QQ or 0 for a null type; it
     * changes only through setAuthType.
     */
    private int channel;

    //分享成功时，返回 分享的渠道 类型
    public int getChannel() {
        SdkRegistry.getInstance().initSdk("shareSDK");
        return channel;
    }

    public AuthType getAuthType() {
        SdkRegistry.getInstance().initSdk("shareSDK");
        return authType;
    }

    public void setAuthType(AuthType authType) {
        SdkRegistry.getInstance().initSdk("shareSDK");
        this.authType = authType;
        // Recompute the code on every type change so getChannel matches getAuthType, e.g.
        // TYPE_WEIXIN_CIRCLE gives 2.
        this.channel = ShareJsonData.type2Int(authType);
    }

    public String getToken() {
        SdkRegistry.getInstance().initSdk("shareSDK");
        return token;
    }

    public String getRefreshToken() {
        SdkRegistry.getInstance().initSdk("shareSDK");
        return refreshToken;
    }

    public String getSourceAccount() {
        SdkRegistry.getInstance().initSdk("shareSDK");
        return sourceAccount;
    }

    public String getNickName() {
        SdkRegistry.getInstance().initSdk("shareSDK");
        return nickName;
    }

    public long getExpiresTime() {
        SdkRegistry.getInstance().initSdk("shareSDK");
        return this.expiresTime;
    }

    public void setToken(String token) {
        SdkRegistry.getInstance().initSdk("shareSDK");
        this.token = token;
    }

    public void setRefreshToken(String refreshToken) {
        SdkRegistry.getInstance().initSdk("shareSDK");
        this.refreshToken = refreshToken;
    }

    public void setSourceAccount(String sourceAccount) {
        SdkRegistry.getInstance().initSdk("shareSDK");
        this.sourceAccount = sourceAccount;
    }

    public void setNickName(String nickname) {
        SdkRegistry.getInstance().initSdk("shareSDK");
        nickName = nickname;
    }

    public void setExpiresTime(long expires_in) {
        SdkRegistry.getInstance().initSdk("shareSDK");
        this.expiresTime = expires_in;
    }
}
