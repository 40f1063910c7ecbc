/*
 * Builds a POST to httpPath whose body is the JSON parameters and, when the caller sets no parser,
 * installs one that reads the reply envelope. The envelope's code decides between a BusinessError
 * and success. On success the data field is handed back as text or mapped by Gson to resultClass,
 * and any failure while reading the reply becomes a ParseError.
 */
package com.lanrovan.lib.wacvolley.builder;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.lanrovan.lib.wacvolley.toolbox.InternalRequest;
import com.lanrovan.lib.wacvolley.toolbox.ResponseParser;

import org.json.JSONObject;

/**
 * POSTs a JSON object to httpPath. Without a parser of its own, the answer
 * {"code":0,"error":"...","data":...} gives data (as resultClass, or as text), and a non-zero code
 * gives a BusinessError.
 */
public class JsonObjectRequestBuilder<T> extends RequestBuilder<T> {

    private static final String JSON_CONTENT_TYPE = "application/json; charset=utf-8";

    /**
     * Used unchanged as the full request URL by getUrl.
     */
    private String httpPath;
    private JSONObject jsonObjectParams;
    /**
     * Null or String.class means the data field is returned as its raw text.
     */
    private Class<T> resultClass;

    public JsonObjectRequestBuilder<T> setHttpPath(String httpPath) {
        this.httpPath = httpPath;
        return this;
    }

    public JsonObjectRequestBuilder<T> setJsonObjectParams(JSONObject params) {
        this.jsonObjectParams = params;
        return this;
    }

    public JsonObjectRequestBuilder<T> setResultClass(Class<T> resultClass) {
        this.resultClass = resultClass;
        return this;
    }

    @Override
    public String getUrl() {
        return httpPath;
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    protected InternalRequest<T> buildInternal() {
        InternalRequest<T> request = super.buildInternal();
        // Null parameters send an empty object, {}.
        request.setBody((jsonObjectParams == null ? new JSONObject() : jsonObjectParams).toString().getBytes());
        request.setBodyContentType(JSON_CONTENT_TYPE);
        // A parser set by the caller is kept, and the envelope handling below is skipped.
        if (getParser() == null) {
            request.setParser(new ResponseParser<T>() {
                @Override
                @SuppressWarnings("unchecked")
                public Response<T> parse(NetworkResponse response) {
                    try {
                        // Decodes with the charset named in Content-Type, or UTF-8 when none is
                        // given.
                        String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        JSONObject object = new JSONObject(json);
                        // A missing code counts as 0, so a reply without one is a success.
                        int code = object.optInt("code", 0);
                        if (code != 0) {
                            return Response.error(new BusinessError(code, object.optString("error")));
                        }
                        // optString gives a nested object or array as its JSON text, which Gson
                        // then parses; a missing data field gives null.
                        String data = object.optString("data", null);
                        // Example: {"code":0,"data":{"id":1}} with resultClass Foo gives Gson's
                        // Foo for {"id":1}, and with no resultClass the result is the string
                        // {"id":1}. The cast to T is unchecked, so a builder without resultClass
                        // needs T = String.
                        T result = resultClass == null || resultClass == String.class
                                ? (T) data : new Gson().fromJson(data, resultClass);
                        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                    } catch (Exception e) {
                        return Response.error(new ParseError(e));
                    }
                }
            });
        }
        return request;
    }

    /**
     * The server answered with a non-zero business code.
     */
    public static class BusinessError extends VolleyError {
        /**
         * The envelope's code, which is non-zero whenever this builder's parser creates the error.
         */
        private final int code;

        public BusinessError(int code, String msg) {
            super(msg);
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
