/*
 * Keeps the whole data object and its tips string. It reads code itself instead of calling
 * super.parse.
 */
package com.lanrovan.android.loginregistersdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一般性基础模型
 */
public class DataResponse extends BaseResponse {
    public String tips;// tips
    public JSONObject data;// data

    @Override
    public void parse(JSONObject json) {
        try{
            // A missing code is ignored, which leaves businessCode at -1.
            businessCode = json.getInt("code");
        }catch(JSONException ignored){
        }
        errorMessage = json.optString("error");
        data = json.optJSONObject("data");
        if(data != null){
            // tips stays null when there is no data object.
            tips = data.optString("tips");
        }
    }
}
