/*
 * Builds Volley requests that send a JSON object as the body for POST, PUT and PATCH, or as a URL
 * query for other methods, with JSON content headers and app and device headers. parseResponse
 * turns the raw reply into a CcmResponse holding a code, an error message and the data text. A
 * maintenance reply short-circuits that with code -1. Subclasses call parseResponse from their own
 * parseNetworkResponse, and deliverResponse hands the final result to the listener.
 */
package com.lanrovan.android.a_ccmrequestsdk;

import android.os.Build;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lanrovan.android.a_ccmrequestsdk.response.CcmResponse;
import com.lanrovan.lib.common.sdk.SdkManager;
import com.lanrovan.lib.volleytools.toolbox.MaintenanceUtils;
import com.lanrovan.lib.wacvolley.toolbox.WacErrorListener;
import com.lanrovan.lib.wacvolley.toolbox.WacRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CcmBaseRequest<T> extends WacRequest<T> {
    //json参数
    private JSONObject jsonParams;
    private Response.Listener<T> listener;
    private Map<String, String> params;
    private String rawBody;
    private String stringBody = "";

    public CcmBaseRequest(int method, String url, JSONObject jsonParams, Response.Listener<T> listener,
                          WacErrorListener wacErrorListener) {
        // The superclass needs the final URL, so buildUrl must be static and runs before any field
        // is set; body methods keep the bare URL.
        super(method, isBodyMethod(method) ? url : buildUrl(url, jsonParams), wacErrorListener);
        this.jsonParams = jsonParams;
        this.listener = listener;
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json; charset=UTF-8");
        addHeaders(headers);
        addHeaders(defaultHeaders());
    }

    private static boolean isBodyMethod(int method) {
        return method == Method.POST || method == Method.PUT || method == Method.PATCH;
    }

    /**
     * Appends key=value pairs from jsonToMap after a '?', joined by '&', then deletes the trailing
     * '&'. For example, "/x" with {"a":"1","b":"2"} gives "/x?a=1&b=2", with pair order following
     * the HashMap. Any exception, including a null jsonParams, returns the bare URL.
     */
    private static String buildUrl(String baseUrl, JSONObject jsonParams) {
        StringBuilder sb = new StringBuilder(baseUrl);
        sb.append("?");
        try {
            Map<String, String> paramMap = jsonToMap(jsonParams);
            for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(entry.getValue());
                sb.append("&");
            }
            sb.deleteCharAt(sb.length() - 1);

        } catch (Exception e) {
            return baseUrl;
        }
        return sb.toString();
    }

    /**
     * Finds keys by splitting the JSON text on commas and taking the text between quotes before
     * each colon. The first piece skips brace and quote (offset 2), the others only the quote
     * (offset 1). For example, {"a":"1","b":"2"} yields keys a and b, and values come from
     * optString with "" as the default.
     */
    public static HashMap<String, String> jsonToMap(JSONObject jsonObject) {
        HashMap<String, String> map = new HashMap<>();
        String[] keyValue = jsonObject.toString().split(",");
        for (int i = 0; i < keyValue.length; i++) {
            String key_value = keyValue[i];
            int index = key_value.indexOf(":");
            if (i == 0) {
                map.put(key_value.substring(2, index - 1), jsonObject.optString(key_value.substring(2, index - 1), ""));
            } else {
                map.put(key_value.substring(1, index - 1), jsonObject.optString(key_value.substring(1, index - 1), ""));
            }
        }
        return map;
    }


    @Override
    protected void deliverResponse(T response) {
        // With no listener the parsed result is dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Takes the first non-empty source in the order rawBody, stringBody, jsonParams, params, and
     * encodes it as UTF-8. Returns null when none is set.
     */
    @Override
    public byte[] getBody() {
        String s = null;
        if (!TextUtils.isEmpty(rawBody)) {
            s = rawBody;
        } else if (!TextUtils.isEmpty(stringBody)) {
            s = stringBody;
        } else if (jsonParams != null) {
            s = jsonParams.toString();
        } else if (params != null) {
            s = params.toString();
        }
        try {
            return s == null ? null : s.getBytes("utf-8");
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", s, "utf-8");
            return null;
        }
    }

    /**
     * If the header charset is unsupported, the body is decoded with the platform default and the
     * maintenance check is skipped.
     */
    protected CcmResponse parseResponse(NetworkResponse response) {
        CcmResponse result = new CcmResponse();
        String jsonString;
        try {
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            if (MaintenanceUtils.isMaintenance(response)){
                result.message = MaintenanceUtils.getMaintenanceContent(jsonString);
                result.code = -1;
                return result;
            }
        } catch (UnsupportedEncodingException e) {
            jsonString = new String(response.data);
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // A field is copied only when present and non-null, so a missing code stays at the
            // default 0, which ModelRequest treats as success.
            if (!jsonObject.isNull("code")) {
                result.code = jsonObject.optInt("code");
            }
            if (!jsonObject.isNull("error")) {
                result.message = jsonObject.optString("error");
            }
            if (!jsonObject.isNull("data")) {
                result.data = jsonObject.optString("data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Unparseable text gets a fixed parse-failure message but keeps code 0 and data null.
            result.message = "解析异常";
        }
        return result;


    }

    /**
     * Built fresh on each call from SdkManager state. The two token headers are added only when
     * the extractor's getVersion value is non-empty, and systemInfo carries the device model.
     */
    public static HashMap<String, String> defaultHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        if (!TextUtils.isEmpty(SdkManager.getInstance().getExtractor().getVersion())) {
            headers.put("accessToken", SdkManager.getInstance().getExtractor().getVersion());
            headers.put("refreshToken", SdkManager.getInstance().getExtractor().getDeviceId());
        }
        headers.put("appPlatform", "" + SdkManager.getInstance().getVersionCode());
        headers.put("appVersion", SdkManager.getInstance().getVersionName());
        headers.put("channelType", "3");
        headers.put("deviceId", SdkManager.getInstance().getDeviceId());
        headers.put("mcCode", SdkManager.getInstance().getMarketCode());
        headers.put("systemInfo", Build.MODEL);
        return headers;
    }
}
