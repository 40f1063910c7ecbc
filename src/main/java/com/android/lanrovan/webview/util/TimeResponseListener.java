/*
 * Forwards a successful Volley string response, together with the subscriber captured at creation,
 * to TimeRequest.handleTimeResponse, which parses it and emits the time.
 */
package com.android.lanrovan.webview.util;

import com.android.volley.Response;

final class TimeResponseListener implements Response.Listener<String> {
	private final TimeRequest timeRequest;
	private final rx.Subscriber subscriber;
	
	@SuppressWarnings("rawtypes")
	private TimeResponseListener(TimeRequest timeRequest, rx.Subscriber subscriber) {
		this.timeRequest = timeRequest;
		this.subscriber = subscriber;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Response.Listener<String> create(TimeRequest timeRequest, rx.Subscriber subscriber) {
		return new TimeResponseListener(timeRequest, subscriber);
	}

	@Override
	public void onResponse(String response)  {
		timeRequest.handleTimeResponse(subscriber, response);
	}

}
