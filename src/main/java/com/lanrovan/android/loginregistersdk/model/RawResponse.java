/*
 * Keeps the entire reply, re-serialized as a JSON string, in body alongside the base code and
 * error.
 */
package com.lanrovan.android.loginregistersdk.model;

import org.json.JSONObject;

public class RawResponse extends BaseResponse {
    public String body;// 返回数据

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        body = json.toString();
    }
}
