/*
 * Base for network Runnables. It takes the app context at construction, and a priority of 0 or
 * more starts a SessionTracker session whose result becomes networkAvailable; a negative priority
 * leaves that flag false.
 */
package com.talmetec.core;

import android.content.Context;

abstract class NetworkTask implements Runnable {
	Context context = DeviceStore.getAppContext();
	boolean networkAvailable = false;
	int priority;
	String userAgent = "Mozilla/5.0(Android)";

	NetworkTask(int priority) {
		this.priority = priority;
		if (priority >= 0)
			this.networkAvailable = SessionTracker.startSession(this.context);
	}
}
