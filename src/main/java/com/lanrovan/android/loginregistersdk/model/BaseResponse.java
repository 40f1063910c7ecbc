/*
 * Base type for server replies. parse reads the top-level code into businessCode and error into
 * errorMessage, and success means businessCode is 0. Subclasses usually call super.parse and then
 * read their own fields. parseHeaders does nothing at this level.
 */
package com.lanrovan.android.loginregistersdk.model;

import com.lanrovan.android.loginregistersdk.LoginUtils;
import com.lanrovan.android.loginregistersdk.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础响应
 */
public class BaseResponse {
	/**
	 * Starts at -1, so a response that was never parsed reports failure.
	 */
	public int businessCode = -1;// 状态码
	public String errorMessage = "";// 错误信息

    /**
     * 是否成功
     * @return true成功 false失败
     */
	public boolean isSuccess() {
		return businessCode == 0;
	}

    /**
     * 解析json信息
     * @param json 待解析的json
     */
	public void parse(JSONObject json) {
        try {
            businessCode = json.getInt("code");
            errorMessage = json.optString("error");
        } catch (JSONException e) {
            // A missing or non-integer code resets to -1 and sets the parse-error string from
            // LoginUtils' context.
            businessCode = -1;
            errorMessage = LoginUtils.getContext().getString(R.string.lr_parse_error);
        }
    }

    /**
     * 获取头部信息
     * @param respoHeaders headers
     */
    public void parseHeaders(Map<String, String> respoHeaders) {
        // 基于需求提取某些数据，自行实现
    }
}
