/*
 * Turns a CcmResponse into a typed result. Code 0 with usable data creates an instance of the
 * given JsonModel class and lets it parse the data text. Any other code becomes a Volley error
 * with the server message, and two codes also trigger login or token handling.
 */
package com.lanrovan.android.a_ccmrequestsdk;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lanrovan.android.a_ccmrequestsdk.model.JsonModel;
import com.lanrovan.android.a_ccmrequestsdk.response.CcmResponse;
import com.lanrovan.lib.common.sdk.SdkManager;
import com.lanrovan.lib.link.LinkDispatcher;
import com.lanrovan.lib.wacvolley.toolbox.WacErrorListener;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;

/**
 * 自定义的Json格式Model Request
 */
public class ModelRequest<T extends JsonModel<T>> extends CcmBaseRequest<T> {

    /**
     * Must have an accessible no-argument constructor; otherwise newInstance throws, and that
     * becomes the no-data error.
     */
    private final Class<T> responseClass;

    public ModelRequest(int method, String url, JSONObject jsonParams,
                        Class<T> cls, Response.Listener<T> listener, final WacErrorListener errorListener) {
        super(method, url, jsonParams, listener, errorListener);
        this.responseClass = cls;
    }


    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        Response<T> result;
        CcmResponse ccmResponse = parseResponse(response);
        int code = ccmResponse.code;
        String message = ccmResponse.message;
        if (code == 0) {
            try {
                String responseData = ccmResponse.data;
                T data = null;
                // A null data field or the text "[]" skips parsing, so the request fails with the
                // no-data error even though code is 0.
                if (ccmResponse.data != null && !"[]".equals(ccmResponse.data)) {
                    data = responseClass.newInstance().parse(responseData);
                    // In test mode, after a successful parse, the status, headers, timing, raw
                    // bytes and data text are logged.
                    if (SdkManager.getInstance().getExtractor().isTestMode()) {
                        String logTag = "HttpResponse <--";
                        VolleyLog.d(logTag, "------------------------------------------------------");
                        VolleyLog.d(logTag, "statusCode    : " + response.statusCode);
                        for (Map.Entry<String, String> entry : response.headers.entrySet()) {
                            VolleyLog.d(logTag, "header        : " + entry.getKey() + " = " + entry.getValue());
                        }
                        VolleyLog.d(logTag, "notModified   : " + response.notModified);
                        VolleyLog.d(logTag, "networkTimeMs : " + response.networkTimeMs);
                        VolleyLog.d(logTag, "rawData       : " + Arrays.toString(response.data));
                        VolleyLog.d(logTag, "responseData  : " + responseData);
                        VolleyLog.d(logTag, "------------------------------------------------------");
                    }
                }
                if (data != null) {
                    result = Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    result = Response.error(new VolleyError("无数据"));
                }
            } catch (InstantiationException | IllegalAccessException e) {
                result = Response.error(new VolleyError("无数据"));
            }

        } else {
            // 5004 opens the login link and 5005 goes to the updater's token-error handler. Both
            // still fail with the server message, as does a maintenance reply (-1).
            if (code == 5004) {
                LinkDispatcher.openIntent(SdkManager.getInstance().getContext(), "lanrovan://login", null);
            } else if (code == 5005) {
                SdkManager.getInstance().getUpdater().handleTokenErrorCode(5005, "");
            }
            result = Response.error(new VolleyError(message));
        }

        return result;
    }
}
