/*
 * Sends an object as a MessagePack POST body through the shared Volley queue and returns the
 * decoded reply as an Observable. Nothing is packed or sent until subscription, and each subscribe
 * builds a new request, so subscribing twice sends the request twice. The success listener emits
 * the parsed value and completes. The error listener sends token error codes to the SDK's
 * TokenErrorHandler and maps other failures to readable messages before onError. Subclasses add
 * headers by overriding getHeaders.
 */
package com.lanrovan.lib.extension.remote.protocol.msgpack;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanrovan.lib.common.log.IoUtils;
import com.lanrovan.lib.common.log.Logger;
import com.lanrovan.lib.common.sdk.TokenErrorHandler;
import com.lanrovan.lib.common.sdk.SdkManager;
import com.lanrovan.lib.extension.cache.DiskCache;
import com.lanrovan.lib.volleytools.VolleyTools;
import com.lanrovan.lib.wacvolley.builder.ByteArrayRequestBuilder;
import com.lanrovan.lib.wacvolley.toolbox.WacError;
import com.lanrovan.lib.wacvolley.toolbox.WacErrorListener;

import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 基于MsgPack协议
 */
public class MsgpackRemoteClient {
    /**
     * 请求附加的HTTP头，默认为空
     */
    protected Map<String, String> getHeaders() {
        // null means no extra headers; the method is called again for logging and for every
        // request built.
        return null;
    }

    /**
     * resultData is the object packed as the request body; resultClass is the type the reply is
     * read into.
     */
    protected <T> Observable<T> request(final Object resultData, final String url, final Class<T> resultClass) {
        // Fails at call time, before any Observable exists, when there is no body to send.
        IoUtils.assertTrue(resultData != null, "Request to path:" + url + " the result data can't be null!");
        if (Logger.enabled) {
            Logger.debug("RemoteClient", "request url:" + url);
            Logger.debug("RemoteClient", "request headers:" + getHeaders());
        }
        return Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                // The raw OnSubscribe receives an untyped subscriber, so it is cast and passed to
                // the typed method below.
                subscribe((Subscriber) o);
            }

            public void subscribe(final Subscriber<? super T> subscriber) {
                ByteArrayRequestBuilder<T> builder = buildRequest(resultClass, resultData, url,
                        new SuccessResponseListener<>(subscriber), new ErrorResponseListener(subscriber));
                // Adding to the queue is the only step here; the request runs later, and its
                // listeners end the stream.
                VolleyTools.getDefaultRequestQueue().add(builder.build());
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread());
    }

    private <T> ByteArrayRequestBuilder<T> buildRequest(Class<T> resultClass, Object resultData, String path,
                                                        Response.Listener<T> responseListener, WacErrorListener errorListener) {
        ByteArrayRequestBuilder<T> builder = new ByteArrayRequestBuilder<T>();
        byte[] body = null;
        try {
            if (Logger.enabled) {
                Logger.debug("RemoteClient", "request content:" + resultData);
            }
            // Any packing failure, checked or not, becomes an IllegalStateException carrying the
            // path, and it is thrown during subscription rather than when request is called.
            body = DiskCache.getMessagePack().write(resultData);
        } catch (Throwable e) {
            throw new IllegalStateException("Request to path:" + path + " the result data can't be packed!", e);
        }
        // Always a POST; the parser decodes the reply into resultClass, and the headers come from
        // getHeaders at build time.
        builder.setBody(body)
                .setBodyContentType("application/x-msgpack")
                .setUrl(path)
                .setMethod(Request.Method.POST)
                .setErrorListener(errorListener)
                .setResponseListener(responseListener)
                .setParser(new MsgpackResponseParser<T>(resultClass))
                .setHeaders(getHeaders());
        return builder;
    }

    /**
     * Ends the subscriber's stream on each failure, with the raw error for token codes and a
     * mapped error otherwise.
     */
    protected static class ErrorResponseListener extends WacErrorListener {
        private final Subscriber subscriber;

        public ErrorResponseListener(Subscriber subscriber) {
            this.subscriber = subscriber;
        }

        @Override
        public void onErrorResponse(WacError wacError) {
            if(Logger.enabled){
                Logger.error("RemoteClient", "request failed", wacError);
            }
            // token失效更新
            if (wacError.getErrCode() == 409
                    || wacError.getErrCode() == 5004
                    || wacError.getErrCode() == 5005) {
                // Codes 409, 5004 and 5005 count as an expired token; the handler is optional, and
                // the subscriber still gets the error when none is registered.
                TokenErrorHandler infoUpdater = SdkManager.getInstance().getUpdater();
                if (infoUpdater != null) {
                    String tips = "token失效, 请重新再试";
                    infoUpdater.handleTokenErrorCode(wacError.getErrCode(), tips);
                }
                // Passed unmapped, so the subscriber sees the original Volley error and not a
                // translated message.
                subscriber.onError(wacError.getVolleyError()); // token失效
            } else {
                // 映射错误信息
                VolleyError error = VolleyErrorMapper.mapError(wacError.getVolleyError());
                // Other failures go through VolleyErrorMapper; for example, a TimeoutError becomes
                // a RemoteException with the timeout text.
                subscriber.onError(error);
            }
            subscriber.onCompleted();
        }
    }

    /**
     * Emits one value per response and then completes.
     */
    protected static class SuccessResponseListener<T> implements Response.Listener<T> {
        private final Subscriber<? super T> subscriber;

        public SuccessResponseListener(Subscriber<? super T> subscriber) {
            this.subscriber = subscriber;
        }

        @Override
        public void onResponse(T response) {
            if(Logger.enabled){
                Logger.debug("RemoteClient", "response:"+response);
            }
            subscriber.onNext(response);
            subscriber.onCompleted();
        }
    }
}
