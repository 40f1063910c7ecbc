/*
 * Reads data.nickname after the base parse. Passing null as the fallback keeps nickname null when
 * the key is missing.
 */
package com.lanrovan.android.loginregistersdk.model;

import org.json.JSONObject;

public class NicknameResponse extends BaseResponse {
    public String nickname = null;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject dataJson = json.optJSONObject("data");
        if (dataJson != null) {
            nickname = dataJson.optString("nickname", null);
        }
    }
}
