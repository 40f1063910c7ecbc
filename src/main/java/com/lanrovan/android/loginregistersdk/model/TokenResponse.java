/*
 * Parses a token reply. It reads data.token, the refresh token and both expiry values, then passes
 * itself to SessionManager.updateTokens. A missing required key sets code -1 and the parse-error
 * text, and skips the session update.
 */
package com.lanrovan.android.loginregistersdk.model;

import android.text.TextUtils;

import com.lanrovan.android.loginregistersdk.LoginUtils;
import com.lanrovan.android.loginregistersdk.R;
import com.lanrovan.android.loginregistersdk.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenResponse extends BaseResponse {
    public String token;// token
    public String refreshToken;// refreshToken
    public long tokenExpire;// token 过期时间
    public long refreshTokenExpire;// refreshToken 过期时间

    public TokenResponse() {
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        try {
            token = json.getJSONObject("data").getString("token");
            refreshToken = json.getJSONObject("data").optString("refreshToken");
            // token and both expiry values are required and use get*. refreshToken is optional,
            // and optString gives "" when it is absent.
            tokenExpire = json.getJSONObject("data").getLong("tokenExpire");
            refreshTokenExpire = json.getJSONObject("data").getLong("refreshTokenExpire");
            // This is reached whenever the keys parse, even if the server's businessCode is not 0.
            SessionManager.getInstance().updateTokens(this);
        } catch (JSONException e) {
            this.businessCode = -1;
            this.errorMessage = LoginUtils.getContext().getString(R.string.lr_parse_error);
        }
    }

    // token是否有效
    public boolean hasValidToken() {
        // Both strings must be non-empty. A refresh token that came back as "" makes this false.
        return !TextUtils.isEmpty(token) && !TextUtils.isEmpty(refreshToken);
    }
}
