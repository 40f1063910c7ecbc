/*
 * Extends AuthResult with a channel share status and serializes the fields to a JSON string. The
 * constructor copies every auth field from an existing result. Status stays null until setStatus
 * is called.
 */
package com.soltabex.share.model;

import com.soltabex.share.AuthResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Neutron 分享结果。
 */

public class NeutronShareResult extends AuthResult {
    /**
     * 渠道分享返回状态。
     */
    private String status;

    public NeutronShareResult(AuthResult result) {
        setAuthType(result.getAuthType());
        setExpiresTime(result.getExpiresTime());
        setNickName(result.getNickName());
        setRefreshToken(result.getRefreshToken());
        setSourceAccount(result.getSourceAccount());
        setToken(result.getToken());
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    /**
     * JSONObject.put with a null value removes the key, so an unset status, token or nickname is
     * absent from the output rather than written as null.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", getToken());
            jsonObject.put("refreshToken", getRefreshToken());
            jsonObject.put("sourceAccount", getSourceAccount());
            jsonObject.put("nickName", getNickName());
            jsonObject.put("expiresTime", getExpiresTime());
            jsonObject.put("authType", getAuthType());
            jsonObject.put("channel", getChannel());
            jsonObject.put("status", status);
        } catch (JSONException e) {
        }
        return jsonObject.toString();
    }
}
