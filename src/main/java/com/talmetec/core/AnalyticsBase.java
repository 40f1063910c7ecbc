/*
 * Static entry points for analytics recording. Page-view, event and login calls become UploadTask
 * objects posted to one background Handler, and online-config refreshes go to a second Handler as
 * OnlineConfigTask. The single instance is an AnalyticsImpl built in the static initializer. Its
 * constructor creates both handlers only when DeviceStore.isTrackingLimited() is true; otherwise
 * both stay null, record calls post nothing, and updateOnlineConfig only logs. Each handler owns
 * one looper thread, so its tasks run one at a time in posting order.
 */
package com.talmetec.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.util.Iterator;
import java.util.Map;

abstract class AnalyticsBase {
	private static AnalyticsBase instance;
	private final Handler primaryHandler;
	private volatile static boolean _isEnable;
	private volatile static boolean ready;
	private Handler secondaryHandler;

	static {
		// Building the subclass here means the two handler threads start the first time any static
		// member of the class is used.
		instance = new AnalyticsImpl();
		_isEnable = false;
		ready = false;
	}

	AnalyticsBase() {
		if (DeviceStore.isTrackingLimited()) {
			System.out.println("it's main thread!");
			HandlerThread handlerThread = new HandlerThread("Lotuseed #1", Process.THREAD_PRIORITY_BACKGROUND);
			handlerThread.start();
			primaryHandler = new Handler(handlerThread.getLooper());
			HandlerThread handlerThread2 = new HandlerThread("Lotuseed #2", Process.THREAD_PRIORITY_BACKGROUND);
			handlerThread2.start();
			secondaryHandler = new Handler(handlerThread2.getLooper());
		} else {
			System.out.println("it's not main thread!");
			primaryHandler = null;
			secondaryHandler = null;
		}
	}

	static AnalyticsBase getInstance() {
		return instance;
	}

	abstract String getAppKey();

	protected static void recordEvent(int type, String eventId, String label, long count, boolean immediately, boolean newSession) {
		recordEvent(type, eventId, label, count, immediately, newSession, System.currentTimeMillis());
	}

	/**
	 * The timestamp comes from the caller, not from when the task runs, so queue delay does not
	 * shift recorded times. Exceptions while building or posting the task are only logged and
	 * never reach the caller.
	 */
	protected static void recordEvent(int type, String eventId, String label, long count, boolean immediately, boolean newSession, long timestamp) {
		try {
			UploadTask task = new UploadTask(type, eventId, label, count, immediately, newSession, timestamp);
			if (instance.primaryHandler != null) {
				instance.primaryHandler.post(task);
			}
		} catch (Exception e) {
			AnalyticsUtil.logException(e);
		}
	}

	/**
	 * Flattens every entry into one label string in the map's iteration order and sends it as an
	 * ordinary record. This loop is outside any try, so a null map throws NullPointerException and
	 * a non-String key or value throws ClassCastException to the caller.
	 */
	protected static void recordEventWithParams(int type, String eventId, Map kvParams, long duration, boolean immediately, boolean newSession, long timestamp) {
		StringBuilder buffer = new StringBuilder();
		Iterator iterator = kvParams.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			buffer.append(key).append("").append(value).append("");
		}
		recordEvent(type, eventId, buffer.toString(), duration, immediately, newSession, timestamp);
	}

	protected static void recordState(int type, boolean immediately) {
		try {
			UploadTask task = new UploadTask(type, immediately);
			if (instance.primaryHandler != null) {
				instance.primaryHandler.post(task);
			}
		} catch (Exception e) {
			AnalyticsUtil.logException(e);
		}
	}

	/**
	 * The page name travels as the label of a type 0 record with an empty event id. The same
	 * timestamp is given to SessionTracker, so the session clock and the record agree.
	 */
	public static void beginPageView(String eventId) {
		long timestamp = System.currentTimeMillis();
		SessionTracker.setLastTime(timestamp);
		recordEvent(0, "", eventId, 1, false, false, timestamp);
		AnalyticsUtil.logMessage("onPageViewBegin");
	}

	/**
	 * Type 9 is the code shared by every custom event here, including the map-based ones, onEvent
	 * and login.
	 */
	public static void trackEvent(String eventId, String label, long duration, boolean newSession) {
		recordEvent(9, eventId, label, duration, false, newSession);
	}

	public static void trackEventMap(String eventId, Map params) {
		trackEventMapCount(eventId, params, 1, false);
	}

	public static void trackEventMapCount(String eventId, Map params, long count, boolean newSession) {
		recordEventWithParams(9, eventId, params, count, false, newSession, System.currentTimeMillis());
	}

	public static void updateOnlineConfig() {
		if (instance.secondaryHandler == null) {
			AnalyticsUtil.logMessage("API:updateOnlineConfig() 不支持后台进程。");
			return;
		}

		Context context = DeviceStore.getAppContext();
		try {
			long currentTime = System.currentTimeMillis();
			// at most one update per hour
			if (currentTime - DeviceStore.getParamUpdate(context) > 3600000) {
				instance.secondaryHandler.post(new OnlineConfigTask());
				// The time is saved as soon as the task is posted, before it runs, so a refresh
				// that later fails still blocks the next one. The test is strictly greater: with
				// the last update at 0 ms, a call at 3,600,000 ms is skipped and one at 3,600,001
				// ms goes through.
				DeviceStore.setParamUpdate(context, currentTime);
			}
		} catch (Exception e) {
			AnalyticsUtil.logException(e);
		}
	}

	/**
	 * Sends the same kind of record as beginPageView but hands the timestamp to
	 * SessionTracker.scheduleNextReport instead of setLastTime.
	 */
	public static void endPageView(String pageLabel) {
		long timestamp = System.currentTimeMillis();
		SessionTracker.scheduleNextReport(timestamp);
		recordEvent(0, "", pageLabel, 1, false, false, timestamp);
		AnalyticsUtil.logMessage("onPageViewEnd");
	}

	public static void onEvent(String eventId) {
		trackEvent(eventId, "", 1, false);
	}
}
