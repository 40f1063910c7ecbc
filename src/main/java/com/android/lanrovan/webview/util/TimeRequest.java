/*
 * Produces a server-time estimate for each subscriber. After a successful sync in TimeSyncer, it
 * adds the locally elapsed time to the stored server time. Before that, it issues a Volley request
 * to a fixed time endpoint, and the request's listeners call back into handleTimeResponse or
 * handleTimeError. On failure it falls back to the device clock rather than signalling an error.
 */
package com.android.lanrovan.webview.util;

import android.os.SystemClock;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanrovan.lib.volleytools.VolleyTools;

class TimeRequest implements rx.Observable.OnSubscribe {
	final TimeSyncer timeSyncer;
	
	TimeRequest(TimeSyncer timeSyncer) {
		this.timeSyncer = timeSyncer;
	}
	
	@Override
	public void call(Object o) {
		rx.Subscriber subscriber = (rx.Subscriber) o;
		fetchTime(subscriber);
	}

	private static final String timeURL = "http://www.examplecorp.example/hibrid/now.jsp";
	
	public void fetchTime(rx.Subscriber<? super Long> subscriber) {
		if (timeSyncer.lastServerTime > 0L) {
			// 已同步过: 用上次的服务器时间加上本地经过的时间
			subscriber.onNext(timeSyncer.lastServerTime + (SystemClock.elapsedRealtime() - timeSyncer.localTimeAtSync));
			subscriber.onCompleted();
		} else {
			StringRequest request = new StringRequest(timeURL, TimeResponseListener.create(this, subscriber), TimeErrorListener.create(subscriber));
	        // 5 s initial timeout and up to 2 retries; with a multiplier of 1, Volley doubles the
	        // timeout on each retry, giving 5 s, 10 s, then 20 s.
	        request.setRetryPolicy(new DefaultRetryPolicy(5000, 2, 1f));
			
			VolleyTools.getDefaultRequestQueue().add(request);
		}
	}
	
	final void handleTimeResponse(rx.Subscriber subscriber, String timeResponse) {
		long parsedTime = -1;
		try {
			String trimmed = timeResponse.trim();
			parsedTime = Long.parseLong(trimmed);
			// Only a parsed value updates the sync state. A value of 0 or below is stored, but
			// fetchTime still requests again on the next call.
			timeSyncer.lastServerTime = parsedTime;
			timeSyncer.localTimeAtSync = SystemClock.elapsedRealtime();
			
			subscriber.onNext(timeSyncer.lastServerTime);
			subscriber.onCompleted();
		} catch (Exception e) {
			// An unparseable body emits the device clock and leaves the stored sync state
			// untouched.
			subscriber.onNext(System.currentTimeMillis());
			subscriber.onCompleted();
		}
	}
	
	@SuppressWarnings({"rawtypes","unchecked"})
	static void handleTimeError(rx.Subscriber subscriber, VolleyError error) {
		subscriber.onNext(System.currentTimeMillis());
		subscriber.onCompleted();
	}
}
