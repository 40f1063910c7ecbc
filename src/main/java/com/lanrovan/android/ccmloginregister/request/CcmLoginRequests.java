/*
 * Volley helpers for the login module: four ResponseParser instances that turn a raw network
 * response into JSON, plus loadImage, which queues a captcha image request. Three parsers read the
 * same envelope, a JSON object whose numeric code must be 0 for success, where a missing code
 * counts as 1 and error carries the message; they differ in what success returns. The fourth
 * accepts any non-empty JSON object without checking code. Each parser decodes the body with the
 * charset named in the response headers, falling back to UTF-8, and attaches cache metadata from
 * the headers.
 */
package com.lanrovan.android.ccmloginregister.request;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;
import com.lanrovan.android.loginregistersdk.LoginUrls;
import com.lanrovan.lib.common.sdk.SdkManager;
import com.lanrovan.lib.volleytools.VolleyTools;
import com.lanrovan.lib.wacvolley.builder.JsonObjectRequestBuilder;
import com.lanrovan.lib.wacvolley.toolbox.ResponseParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CcmLoginRequests {

    /**
     * Read once when the class is first loaded, so later changes to the SDK base URL are not
     * picked up here.
     */
    private static String baseUrl = String.valueOf(SdkManager.getInstance().getExtractor().getBaseUrl());
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    
    /**
     * Success yields only the data object: {"code":0,"data":{...}} succeeds, while {"code":0}, or
     * a data value that is not an object, becomes a BusinessError with code 0 and the error text,
     * which is empty if absent.
     */
    private static ResponseParser<JSONObject> jsonObjectParser = new ResponseParser<JSONObject>() {
        @Override
        public Response<JSONObject> parse(NetworkResponse response) {
            Response<JSONObject> result = null;

            try {
                String json = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));

                JSONObject jsonResponse = new JSONObject(json);
                String error = jsonResponse.optString("error", "");
                int code = jsonResponse.optInt("code", 1);
                JSONObject jsonData = jsonResponse.optJSONObject("data");

                if (code == 0 && jsonData != null) {
                    result = Response.success(
                            jsonData,
                            HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    result = Response.error(new JsonObjectRequestBuilder.BusinessError(code, error));
                }
            } catch (UnsupportedEncodingException e) {
                // Malformed JSON or an unknown charset is reported as ParseError, separate from
                // the BusinessError used for non-zero codes.
                result = Response.error(new ParseError(e));
            } catch (JSONException je) {
                result = Response.error(new ParseError(je));
            }

            return result;
        }
    };

    /**
     * Same envelope rules as jsonObjectParser, but data must be a JSON array; this parser is
     * public, unlike the others.
     */
    public static ResponseParser<JSONArray> jsonArrayParser = new ResponseParser<JSONArray>() {
        @Override
        public Response<JSONArray> parse(NetworkResponse response) {
            Response<JSONArray> result = null;

            try {
                String json = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));

                JSONObject jsonResponse = new JSONObject(json);
                String error = jsonResponse.optString("error", "");
                int code = jsonResponse.optInt("code", 1);
                JSONArray jsonData = jsonResponse.optJSONArray("data");

                if (code == 0 && jsonData != null) {
                    result = Response.success(
                            jsonData,
                            HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    result = Response.error(new JsonObjectRequestBuilder.BusinessError(code,error));
                }
            } catch (UnsupportedEncodingException e) {
                result = Response.error(new ParseError(e));
            } catch (JSONException je) {
                result = Response.error(new ParseError(je));
            }

            return result;
        }
    };

    /**
     * Checks only code, and on code 0 returns the whole envelope, including code and any data, so
     * a response without data still succeeds.
     */
    private static ResponseParser<JSONObject> jsonResultParser = new ResponseParser<JSONObject>() {
        @Override
        public Response<JSONObject> parse(NetworkResponse response) {
            Response<JSONObject> result = null;

            try {
                String json = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));

                JSONObject jsonResponse = new JSONObject(json);
                String error = jsonResponse.optString("error", "");
                int code = jsonResponse.optInt("code", 1);

                if (code == 0) {
                    result = Response.success(
                            jsonResponse,
                            HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    result = Response.error(new JsonObjectRequestBuilder.BusinessError(code,error));
                }
            } catch (UnsupportedEncodingException e) {
                result = Response.error(new ParseError(e));
            } catch (JSONException je) {
                result = Response.error(new ParseError(je));
            }

            return result;
        }
    };

    /**
     * Ignores code entirely: any non-empty body that parses as a JSON object succeeds, even
     * {"code":5}. An empty body becomes BusinessError(1, ""), and a JSON array or other text
     * becomes ParseError.
     */
    private static ResponseParser<JSONObject> jsonStringParser = new ResponseParser<JSONObject>() {
        @Override
        public Response<JSONObject> parse(NetworkResponse response) {
            Response<JSONObject> result = null;

            try {
                String json = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));

                if (!TextUtils.isEmpty(json)) {
                    JSONObject jsonResponse = new JSONObject(json);

                    result = Response.success(
                            jsonResponse,
                            HttpHeaderParser.parseCacheHeaders(response));

                } else {
                    result = Response.error(new JsonObjectRequestBuilder.BusinessError(1,""));
                }

            } catch (UnsupportedEncodingException e) {
                result = Response.error(new ParseError(e));
            } catch (JSONException je) {
                result = Response.error(new ParseError(je));
            }

            return result;
        }
    };

    /**
     * Queues a captcha ImageRequest on the shared default queue; the response listener receives
     * the decoded bitmap and the error listener receives any load failure.
     */
    public static void loadImage(String token, Response.Listener<Bitmap> response, Response.ErrorListener errorLis) {
        ImageRequest request;
        String uri;
        // Math.floor keeps a double, so r is one of 0.0 through 99.0 and is appended as text such
        // as 42.0; this makes repeated loads for one token usually differ in URL.
        double r=Math.floor(Math.random()*100);
        uri = LoginUrls.captchaUrl + r + "&token=" + token;
        // A max width and height of 0 tell ImageRequest not to downscale, so the bitmap keeps the
        // server's size and is decoded as ARGB_8888.
        request = new ImageRequest(uri, response, 0, 0,
                ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, errorLis);
        VolleyTools.getDefaultRequestQueue().add(request);
    }

}
