/*
 * A NetworkTask whose run makes one request to the config address and, on a 200 answer, stores the
 * whole body as UTF-8 text in a static field. Any other answer, or any exception, leaves the
 * previously stored text in place.
 */
package com.talmetec.core;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the online configuration from the analytics server on the second worker thread and
 * keeps the last answer.
 */
final class OnlineConfigTask extends NetworkTask {
	static final String CONFIG_URL = "http://lotuseed.analytics.example/api/config";

	/**
	 * volatile so that text written on the worker thread is seen by readers on other threads.
	 */
	private static volatile String config;

	OnlineConfigTask() {
		super(1);
	}

	@Override
	public void run() {
		// Skips the request altogether when the base class flags no network.
		if (!networkAvailable) {
			return;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(CONFIG_URL).openConnection();
			connection.setRequestProperty("User-Agent", userAgent);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// read returns -1 at the end of the stream, and the loop also stops on a read of 0
				// bytes.
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
				in.close();
				// Set only once the body has been read in full, so a failed read never replaces
				// the earlier config.
				config = out.toString("utf-8");
			}
		} catch (Exception e) {
			AnalyticsUtil.logMessageWithException("online config failed", e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
