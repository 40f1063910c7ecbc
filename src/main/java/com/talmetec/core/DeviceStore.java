package com.talmetec.core;

import android.content.Context;
import android.os.Looper;

import com.lanrovan.android.SDKManager.core.SdkRegistry;

/**
 * The device side of the analytics copy: the thread check that decides whether the worker
 * threads are made, the application context, and the time of the last online config update,
 * kept in the app's preferences.
 */
final class DeviceStore {
	private static final String PREFS = "talmetec_core";
	private static final String KEY_PARAM_UPDATE = "param_update";

	private DeviceStore() {
	}

	/** True on the main thread, the only one on which the copy makes its worker threads. */
	static boolean isTrackingLimited() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/** The application the host handed to SdkRegistry.init. */
	static Context getAppContext() {
		return SdkRegistry.getInstance().getContext();
	}

	static long getParamUpdate(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_PARAM_UPDATE, 0);
	}

	static void setParamUpdate(Context context, long time) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_PARAM_UPDATE, time).apply();
	}
}
