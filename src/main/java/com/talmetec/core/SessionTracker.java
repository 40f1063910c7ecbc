package com.talmetec.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Session and report timing of the copy: the time of the last page, the session that begins when
 * none is open or the last one has been idle too long, and the report a page end asks for.
 */
final class SessionTracker {
	private static final long SESSION_TIMEOUT = 30000;
	private static long lastTime;
	private static long sessionStart;
	private static long nextReport = Long.MAX_VALUE;

	private SessionTracker() {
	}

	static synchronized void setLastTime(long time) {
		lastTime = time;
	}

	/** A page ended: the queued events are sent with the next task from this time on. */
	static synchronized void scheduleNextReport(long time) {
		lastTime = time;
		nextReport = time;
	}

	static synchronized boolean isReportDue(long time) {
		return time >= nextReport;
	}

	static synchronized long getSessionStart() {
		return sessionStart;
	}

	static synchronized void reportDone() {
		nextReport = Long.MAX_VALUE;
	}

	/**
	 * Begins a session when none is open or the last one has been idle longer than the timeout;
	 * answers whether the network is up to send.
	 */
	static boolean startSession(Context context) {
		long now = System.currentTimeMillis();
		synchronized (SessionTracker.class) {
			if (sessionStart == 0 || now - lastTime > SESSION_TIMEOUT) {
				sessionStart = now;
				lastTime = now;
			}
		}
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
