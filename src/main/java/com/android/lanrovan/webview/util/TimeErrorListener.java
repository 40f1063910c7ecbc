/*
 * Adapts a Volley error callback to TimeRequest.handleTimeError for one stored RxJava subscriber,
 * which then receives the device clock time instead of an error.
 */
package com.android.lanrovan.webview.util;

import com.android.volley.VolleyError;

final class TimeErrorListener implements com.android.volley.Response.ErrorListener {
    @SuppressWarnings("rawtypes")
    private final rx.Subscriber subscriber;

    @SuppressWarnings("rawtypes")
    private TimeErrorListener(rx.Subscriber subscriber) {
        this.subscriber = subscriber;
    }


    public static com.android.volley.Response.ErrorListener create(rx.Subscriber subscriber) {
        return new TimeErrorListener(subscriber);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        TimeRequest.handleTimeError(subscriber, error);
    }

}
