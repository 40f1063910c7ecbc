/*
 * Turns a server ResponseStatus and its payload into an Observable. It emits the payload once when
 * the code is 200; otherwise it fails with a VolleyError whose message is the server's info text
 * or a localized fallback string.
 */
package com.lanrovan.android.messagecentersdk.sync;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.lanrovan.android.messagecentersdk.R;
import com.lanrovan.lib.extension.app.AppContextHolder;
import com.lanrovan.message.protocol.vo.ResponseStatus;

import rx.Observable;
import rx.Subscriber;

/**
 * 服务器返回的状态处理
 */
public class ResponseStatusHandler {

    public static <T> Observable<T> toResult(final ResponseStatus status, final T result) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                // The checks run in order: missing status or payload, then code 200, then
                // non-empty info. For example, code 500 with empty info gets the generic
                // code-error string.
                if (status == null || result == null) {
                    subscriber.onError(new VolleyError(AppContextHolder.getAppContext().getString(R.string.server_response_is_null)));
                } else if (status.code == 200) {
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                } else if (!TextUtils.isEmpty(status.info)) {
                    subscriber.onError(new VolleyError(status.info));
                } else {
                    subscriber.onError(new VolleyError(AppContextHolder.getAppContext().getString(R.string.server_response_code_error)));
                }
            }
        });
    }
}
