package com.talmetec.core;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One event (or, from recordState, none) for the worker thread: it joins the queue of events,
 * kept as a ConfigTree, and the queue is sent to the analytics server when the task asks for it
 * at once or is the first made after a page end asked for a report. A failed send keeps the queue for the next one.
 */
final class UploadTask extends NetworkTask {
	static final String SERVER_URL = "http://lotuseed.analytics.example/api/upload";

	private static ConfigTree queue = new ConfigTree();
	private static int queued;

	private final int type;
	private final String eventId;
	private final String label;
	private final long count;
	private final boolean immediately;
	private final boolean report = SessionTracker.takeReport();
	private final boolean newSession;
	private final long timestamp;

	UploadTask(int type, String eventId, String label, long count, boolean immediately, boolean newSession, long timestamp) {
		super(0);
		this.type = type;
		this.eventId = eventId;
		this.label = label;
		this.count = count;
		this.immediately = immediately;
		this.newSession = newSession;
		this.timestamp = timestamp;
	}

	UploadTask(int type, boolean immediately) {
		this(type, null, null, 0, immediately, false, System.currentTimeMillis());
	}

	@Override
	public void run() {
		synchronized (UploadTask.class) {
			if (eventId != null) {
				String path = "/event|" + (++queued);
				queue.putLong(path + "/type", type);
				queue.putString(path + "/id", eventId);
				queue.putString(path + "/label", label);
				queue.putLong(path + "/count", count);
				queue.putBoolean(path + "/new", newSession);
				queue.putLong(path + "/time", timestamp);
			}
			if (queued > 0 && networkAvailable && (immediately || report)) {
				queue.putString("/app/key", AnalyticsBase.getInstance().getAppKey());
				queue.putLong("/app/session", SessionTracker.getSessionStart());
				if (send(queue.serialize("/"))) {
					queue = new ConfigTree();
					queued = 0;
				}
			}
		}
	}

	private boolean send(byte[] body) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(SERVER_URL).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestProperty("User-Agent", userAgent);
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			AnalyticsUtil.logMessageWithException("upload failed", e);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
