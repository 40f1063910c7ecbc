package com.lanrovan.lib.wacvolley.builder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.lanrovan.lib.link.LinkDispatcher;
import com.lanrovan.lib.link.result.ObservableResult;
import com.lanrovan.lib.common.sdk.SdkManager;
import com.lanrovan.lib.volleytools.VolleyTools;
import com.lanrovan.lib.wacvolley.toolbox.InternalRequest;
import com.lanrovan.lib.wacvolley.toolbox.ResponseParser;
import com.lanrovan.lib.wacvolley.toolbox.WacError;
import com.lanrovan.lib.wacvolley.toolbox.WacErrorListener;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;

public abstract class RequestBuilder<T> {
    protected Request.Priority priority;
    protected Map<String, String> headers;
    protected RetryPolicy retryPolicy;
    protected Response.Listener<T> responseListener;
    protected Object tag;
    protected boolean shouldCache;

    private ResponseParser<T> parser;
    private WacErrorListener errorListener;


    public RequestBuilder() {
        // Defaults are a 10000 ms socket timeout, no retries and a backoff multiplier of 1.0, so a
        // request that times out fails once instead of being resent by Volley; setRetryPolicy
        // replaces this policy.
        retryPolicy = new DefaultRetryPolicy(10000, 0, 1.0F);

        priority = Request.Priority.NORMAL;
        shouldCache = false;
    }

    public abstract String getUrl();

    protected abstract int getMethod();

    public RequestBuilder<T> setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public RequestBuilder<T> setResponseListener(Response.Listener<T> listener) {
        responseListener = listener;
        return this;
    }

    public RequestBuilder<T> setParser(ResponseParser<T> parser) {
        this.parser = parser;
        return this;
    }

    public RequestBuilder<T> setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public RequestBuilder<T> setPriority(Request.Priority priority) {
        this.priority = priority;
        return this;
    }

    public RequestBuilder<T> setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
        return this;
    }

    /**
     * Stores the caller's map itself rather than a copy, so a later addHeader puts into that same
     * map and the caller sees the added entries.
     */
    public RequestBuilder<T> setHeaders(Map<String, String> header) {
        headers = header;
        return this;
    }

    public RequestBuilder<T> addHeader(String key, String value) {
        // The map is created lazily, so headers stays null when no header was ever added or set.
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        headers.put(key, value);
        return this;
    }

    public RequestBuilder<T> setErrorListener(WacErrorListener listener) {
        this.errorListener = listener;
        return this;
    }

    public Response.Listener<T> getResponseListener() {
        return responseListener;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public ResponseParser<T> getParser() {
        return parser;
    }

    /**
     * Final so every build goes through buildInternal; each call returns a new request, so one
     * builder can produce several requests.
     */
    public final Request<T> build() {
        return buildInternal();
    }

    protected InternalRequest<T> buildInternal() {
        InternalRequest<T> result = new InternalRequest<T>(this.getMethod(), this.getUrl(), new WacErrorListener() {

            @Override
            public void onErrorResponse(final WacError error) {
                //登录过期或者其他原因需要重新登录
                if (error.getErrCode() == 5004) {
                    // Opens the login link with the SDK context, then still forwards the original
                    // error to the error listener if one is set.
                    LinkDispatcher.openIntent(SdkManager.getInstance().getContext(), "lanrovan://login", null);
                    if (null != errorListener) {
                        errorListener.onErrorResponse(error);
                    }
                }
                //Token过期,需要继续请求refresh token然后继续完成这次请求
                else if (error.getErrCode() == 5005) {

                    //Refresh Token
                    ObservableResult observableResult = LinkDispatcher.resolveObject(SdkManager.getInstance().getContext(), "get://refreshToken", null);
                    // Without a result or an observable for the refresh link, the error is
                    // forwarded at once, as for any other code.
                    if (null != observableResult && null != observableResult.observable) {
                        observableResult.observable.subscribe(new Subscriber<Object>() {
                            @Override
                            public void onCompleted() {
                                // Only completion triggers the retry; values passed to onNext are
                                // ignored. The retry is a new buildInternal call, so it uses the
                                // builder's fields as they are now and carries this same wrapper,
                                // meaning another 5005 response starts another refresh.
                                VolleyTools.getDefaultRequestQueue().add(buildInternal());
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed refresh reports the original request error to the
                                // listener, not the refresh Throwable.
                                if (null != errorListener) {
                                    errorListener.onErrorResponse(error);
                                }
                            }

                            @Override
                            public void onNext(Object o) {

                            }
                        });
                    } else {
                        if (null != errorListener) {
                            errorListener.onErrorResponse(error);
                        }
                    }

                } else {
                    if (null != errorListener) {
                        errorListener.onErrorResponse(error);
                    }
                }
            }
        });

        // Copies builder state into the request after construction; a null parser here makes
        // InternalRequest answer with a "has no parser!" error response.
        result.setParser(this.getParser());
        result.setResponseListener(this.responseListener);
        result.setPriority(this.priority);
        result.addHeaders(this.headers);
        result.setTag(tag);
        result.setRetryPolicy(retryPolicy);
        result.setShouldCache(shouldCache);
        return result;
    }
}
