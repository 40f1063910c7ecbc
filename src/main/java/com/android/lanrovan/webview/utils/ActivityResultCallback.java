package com.android.lanrovan.webview.utils;

import rx.Subscriber;

/**
 * A subscriber that ignores every event; callers override only the events they need.
 */
public class ActivityResultCallback<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(T t) {
    }
}
