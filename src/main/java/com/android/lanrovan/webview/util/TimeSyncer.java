/*
 * Eager singleton that holds the last server time and the elapsedRealtime at which it was fetched;
 * getServerTime returns a cold observable that runs TimeRequest on each subscription.
 */
package com.android.lanrovan.webview.util;

public class TimeSyncer {
	private static TimeSyncer instance = new TimeSyncer();
	/**
	 * Zero means not yet synced.
	 */
	long lastServerTime;
	long localTimeAtSync;
	
	/**
	 * 获取实例
	 */
	public static TimeSyncer getInstance() {
		return instance;
	}

	private TimeSyncer() {}
	
	public rx.Observable<Long> getServerTime() {
		return rx.Observable.create(new TimeRequest(this));
	}
	
}
