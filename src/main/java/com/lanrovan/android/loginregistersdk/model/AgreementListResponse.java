/*
 * Parses the agreement-list reply. The base code and error are read first, then each
 * data.agreements entry becomes an Agreement, followed by the focus flag and the login and
 * register maxima. A missing or mistyped key marks the whole response as failed.
 */
package com.lanrovan.android.loginregistersdk.model;

import com.lanrovan.android.loginregistersdk.LoginUtils;
import com.lanrovan.android.loginregistersdk.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 协议列表
 */
public class AgreementListResponse extends BaseResponse{
    public List<Agreement> agreements;// 协议信息集合
    public boolean focus;
    public int loginMax;// 登录协议 最大数量
    public int registerMax;// 注册协议 最大数量

    public AgreementListResponse() {
        agreements = new ArrayList<Agreement>();
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        try {
            JSONObject data = json.getJSONObject("data");
            JSONArray jsonArray = data.getJSONArray("agreements");
            // Clearing first means a second parse replaces the list instead of adding to it.
            agreements.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject agreeJO = jsonArray.getJSONObject(i);
                Agreement agr = new Agreement();
                agr.agreementName = agreeJO.getString("agreementName");
                agr.agreementUrl = agreeJO.getString("agreementUrl");
                agreements.add(agr);
            }
            focus = data.getBoolean("focus");
            loginMax = data.getInt("loginMax");
            registerMax = data.getInt("registerMax");
        } catch (JSONException e) {
            this.businessCode = -1;
            this.errorMessage = LoginUtils.getContext().getString(R.string.lr_parse_error);
        }
    }

    /**
     * Holds a name and URL pair copied from one array entry.
     */
    public final static class Agreement {
        public String agreementName;
        public String agreementUrl;
    }
}
