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
	private static boolean reportPending;

	private SessionTracker() {
	}

	static synchronized void setLastTime(long time) {
		lastTime = time;
	}

	/** A page ended: the next task made sends the queued events. */
	static synchronized void scheduleNextReport(long time) {
		lastTime = time;
		reportPending = true;
	}

	/** Whether a report is asked for; the first task to ask takes it. */
	static synchronized boolean takeReport() {
		boolean pending = reportPending;
		reportPending = false;
		return pending;
	}

	static synchronized long getSessionStart() {
		return sessionStart;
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
