/*
 * Turns a JSON request to a URL into an RxJava Observable that emits the data field of the
 * server's reply. request builds and queues the request only when something subscribes, attaching
 * a custom parser and two listeners that pass the outcome to that subscriber. The parser reads the
 * body as an envelope with code, error and data fields. Code 0 counts as success; any other code
 * becomes a BusinessError. When the debug console is enabled, each response's headers are also
 * posted to the console.
 */
package com.lanrovan.android.trinityconfig.remote;

import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.lanrovan.android.console.ConsoleRegistry;
import com.lanrovan.android.console.info.ConsoleText;
import com.lanrovan.lib.volleytools.VolleyTools;
import com.lanrovan.lib.wacvolley.builder.JsonObjectRequestBuilder;
import com.lanrovan.lib.wacvolley.toolbox.ResponseParser;
import com.lanrovan.lib.wacvolley.toolbox.WacError;
import com.lanrovan.lib.wacvolley.toolbox.WacErrorListener;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class RemoteRequester {

    private String tag = "RemoteClient";

    /**
     * Nothing is sent until subscription, and each subscription queues its own request. The
     * emitted value is the data string returned by the parser.
     */
    public <RESPONSE> Observable<RESPONSE> request(final JSONObject requestDate, final String url) {
        return Observable.create(new Observable.OnSubscribe<RESPONSE>() {
            @Override
            public void call(final Subscriber<? super RESPONSE> subscriber) {
                Log.d(tag, "call: " + requestDate.toString());
                JsonObjectRequestBuilder requestBuilder = new JsonObjectRequestBuilder<>();
                requestBuilder.setJsonObjectParams(requestDate);
                requestBuilder.setHttpPath(url);
                requestBuilder.setErrorListener(new ErrorListener<RESPONSE>(subscriber));
                requestBuilder.setResponseListener(new SuccessListener<RESPONSE>(subscriber));
                requestBuilder.setParser(createParser());
                VolleyTools.getDefaultRequestQueue().add(requestBuilder.build());
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread());
    }


    private static ResponseParser createParser() {
        return new ResponseParser() {
            @Override
            public Response parse(NetworkResponse networkResponse) {
                Response result;
                // Debug console only: the headers are serialised with Gson and registered as a
                // console entry stamped with the local time of parsing.
                if (ConsoleRegistry.debugEnabled) {
                    ConsoleText consoleText = new ConsoleText("Header");
                    Gson gson = new Gson();
                    consoleText.setContent(gson.toJson(networkResponse.headers));
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    consoleText.addLine("上次请求时间：" + formatter.format(new Date()));
                    ConsoleRegistry.getInstance().register(consoleText);
                }
                try {
                    // The charset comes from the Content-Type header, with UTF-8 used when the
                    // header names none.
                    String rawData = new String(networkResponse.data,
                            HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                    ApiResult apiResult = new ApiResult();
                    apiResult.parse(new JSONObject(rawData));
                    boolean success = apiResult.isSuccess();
                    if (success) {
                        String data = apiResult.getData();
                        // The cache headers travel with the success, so Volley can cache the
                        // result as it does for any response.
                        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(networkResponse);
                        result = Response.success(data, entry);
                    } else {
                        // The error text comes from the body's error field, which is an empty
                        // string when that field is absent.
                        JsonObjectRequestBuilder.BusinessError error = new JsonObjectRequestBuilder.BusinessError(apiResult.getCode(), apiResult.getMessage());
                        result = Response.error(error);
                    }
                } catch (UnsupportedEncodingException e) {
                    result = Response.error(new ParseError(e));
                } catch (JSONException e) {
                    result = Response.error(new ParseError(e));
                }
                return result;
            }
        };
    }

    /**
     * code starts at 1, so a body without a code field counts as a failure.
     */
    private static class ApiResult {
        private int code = 1;
        private String message;
        private String data;

        private void parse(final JSONObject result) {
            try {
                // Example: {"code":0,"data":"x"} succeeds with data "x", while {"error":"bad"}
                // fails with code 1 and message "bad". A nested object in data comes back as its
                // JSON text.
                code = result.optInt("code", 1);
                message = result.optString("error", "");
                data = result.optString("data");
            } catch (Exception e) {
                e.printStackTrace();
                code = 1;
                message = "数据解析失败!";
            }
        }

        private boolean isSuccess() {
            return code == 0;
        }

        private int getCode() {
            return code;
        }

        private String getMessage() {
            return message;
        }

        private String getData() {
            return data;
        }
    }

    /**
     * Emits the parsed value and then completes, so each subscription yields at most one item.
     */
    private static class SuccessListener<T> implements Response.Listener<T> {

        private final Subscriber<? super T> subscriber;

        SuccessListener(final Subscriber<? super T> subscriber) {
            this.subscriber = subscriber;
        }

        @Override
        public void onResponse(T response) {
            subscriber.onNext(response);
            subscriber.onCompleted();
        }
    }

    /**
     * Passes the WacError for the failure to the subscriber's onError.
     */
    private static class ErrorListener<T> extends WacErrorListener {
        private final Subscriber<? super T> subscriber;

        private ErrorListener(final Subscriber<? super T> subscriber) {
            this.subscriber = subscriber;
        }

        @Override
        public void onErrorResponse(final WacError wacError) {
            subscriber.onError(wacError);
            subscriber.onCompleted();
        }
    }
}
