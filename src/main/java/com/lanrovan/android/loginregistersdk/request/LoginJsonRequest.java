/*
 * Volley request for the login API that sends parameters as a UTF-8 JSON body and parses the JSON
 * reply into a BaseResponse subclass. The constructor picks GET or POST from whether params is
 * null, serialises the map once and adds the X-UUID header. parseNetworkResponse creates the
 * result type reflectively and fills in the code and error. A zero code lets the result parse the
 * body; otherwise the outcome is a LoginBusinessError. copy and clone build a fresh request from
 * the constructor arguments.
 */
package com.lanrovan.android.loginregistersdk.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lanrovan.android.loginregistersdk.LoginUrls;
import com.lanrovan.android.loginregistersdk.SessionManager;
import com.lanrovan.android.loginregistersdk.model.BaseResponse;
import com.lanrovan.lib.common.log.Logger;
import com.lanrovan.lib.wacvolley.toolbox.WacErrorListener;
import com.lanrovan.lib.wacvolley.toolbox.WacRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginJsonRequest<T extends BaseResponse> extends WacRequest<T> {

    private static final String tag = LoginJsonRequest.class.getSimpleName();

    private final static String JSON_CONTENT_TYPE = String.format("application/json; charset=%s", "utf-8");

    private boolean useUtf8Body = false;

    /**
     * When true, a failed reply takes tips from its "data" object if that object is present.
     */
    private boolean needSmsCode = false;

    private String url;
    private Map<String, String> params;
    private Response.Listener<T> listener;
    private WacErrorListener errorListener;
    private Class<T> resultClass;

    /**
     * Serialised once in the constructor, so changing the params map afterwards doesn't alter this
     * request's body. A copy serialises the map again as it stands then.
     */
    private final String bodyJson;

    private final Response.Listener<T> callback;

    private Class<T> resultType;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    protected void deliverResponse(T response) {
        notifyResponse(response);
    }

    public LoginJsonRequest(String urlUtf8, Map<String, String> params, Response.Listener<T> listener,
                            WacErrorListener errorListener, Class<T> rtnCls) {
        // Null params give a GET with a null body; any map, even an empty one, gives a POST.
        super(params == null ? Method.GET : Method.POST, LoginUrls.getBaseUrl() + urlUtf8, errorListener);

        this.url = urlUtf8;
        this.params = params;
        this.listener = listener;
        this.errorListener = errorListener;
        this.resultClass = rtnCls;

        this.bodyJson = params == null ? null : new JSONObject(params).toString();

        this.callback = listener;

        this.resultType = rtnCls;

        // The UUID is read from the session at construction, and each copy reads it again.
        this.addHeader("X-UUID", SessionManager.getInstance().getUserInfo().getUuid());
    }

    public LoginJsonRequest<T> copy() {
        // needSmsCode isn't a constructor argument, so a copy starts with it false.
        return new LoginJsonRequest<>(url, params, listener, errorListener, resultClass);
    }

    public void setNeedSmsCode(boolean getSMSCode) {
        this.needSmsCode = getSMSCode;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {

        byte[] bodyBytes = null;
        try {
            // A null bodyJson, which means a GET, yields a null body.
            if (this.bodyJson != null) {
                bodyBytes = useUtf8Body ? this.bodyJson.getBytes("utf-8") : this.bodyJson.getBytes("utf-8");
            }
        } catch (UnsupportedEncodingException uee) {
            Logger.error(tag, uee.getMessage(), uee);
        }

        return bodyBytes;
    }

    @Override
    public String getBodyContentType() {
        return JSON_CONTENT_TYPE;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        super.parseNetworkResponse(response);

        Response rtnResp = null;

        try {
            // Uses the charset from the Content-Type header, defaulting to utf-8.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));

            JSONObject responseJO = new JSONObject(json);

            // The result type needs an accessible no-argument constructor. Otherwise the reply
            // ends as a ParseError.
            T result = resultType.newInstance();

            // getInt throws when "code" is missing or not numeric, which ends as a ParseError.
            // optString gives "" for a missing "error", which LoginBusinessError later replaces
            // with its default text.
            result.businessCode = responseJO.getInt("code");
            result.errorMessage = responseJO.optString("error");

            result.parseHeaders(response.headers);

            if (result.businessCode == 0) {
                result.parse(responseJO);

                rtnResp = Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                // Given {"code":2009,"tips":"a","data":{"tips":"b"}}, the error carries "b" when
                // needSmsCode is set and "a" otherwise. With no data object, both paths use "a".
                if (needSmsCode) {
                    String tips = responseJO.optString("tips");
                    JSONObject jsonData = responseJO.optJSONObject("data");
                    if (jsonData != null) {
                        tips = jsonData.optString("tips");
                    }
                    rtnResp = Response.error(new LoginBusinessError(result.businessCode, result.errorMessage, tips));
                } else {
                    rtnResp = Response.error(new LoginBusinessError(result.businessCode, result.errorMessage, responseJO.optString("tips")));
                }
            }
        } catch (UnsupportedEncodingException uee) {
            Logger.error(tag, uee.getMessage(), uee);
            rtnResp = Response.error(new ParseError(uee));
        } catch (JSONException je) {
            Logger.error(tag, je.getMessage(), je);
            rtnResp = Response.error(new ParseError(je));
        } catch (InstantiationException ie) {
            Logger.error(tag, ie.getMessage(), ie);
            rtnResp = Response.error(new ParseError(ie));
        } catch (IllegalAccessException ie) {
            Logger.error(tag, ie.getMessage(), ie);
            rtnResp = Response.error(new ParseError(ie));
        }

        return rtnResp;
    }

    /**
     * With a null callback, a successful response is silently dropped.
     */
    protected void notifyResponse(T response) {
        if (callback != null) {
            callback.onResponse(response);
        }
    }
}
