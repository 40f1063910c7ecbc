/*
 * Reads data.tips after the base parse. tips stays null when the reply has no data object.
 */
package com.lanrovan.android.loginregistersdk.model;

import org.json.JSONObject;

public class TipsResponse extends BaseResponse {
    public String tips;
    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject dataJson = json.optJSONObject("data");
        if(dataJson != null){
            tips = dataJson.optString("tips");
        }
    }
}
