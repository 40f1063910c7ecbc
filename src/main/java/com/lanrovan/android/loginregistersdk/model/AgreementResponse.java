/*
 * Reads a single agreement's name and URL from data.agreeName and data.agreeUrl. These keys differ
 * from the agreementName and agreementUrl keys used by the list reply.
 */
package com.lanrovan.android.loginregistersdk.model;

import com.lanrovan.android.loginregistersdk.LoginUtils;
import com.lanrovan.android.loginregistersdk.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个协议（协议名和协议url）
 */
public class AgreementResponse extends BaseResponse {
    public String agreementName;// 协议名称
    public String agreementUrl;// 协议url

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        try {
            agreementName = json.getJSONObject("data").getString("agreeName");
            agreementUrl = json.getJSONObject("data").getString("agreeUrl");
        } catch (JSONException e) {
            // A missing data object or key overrides the server's code with -1 and sets the
            // localized parse-error text.
            this.businessCode = -1;
            this.errorMessage = LoginUtils.getContext().getString(R.string.lr_parse_error);
        }
    }
}
