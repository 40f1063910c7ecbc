package com.lanrovan.android.loginregistersdk;

import android.content.Context;

import com.lanrovan.lib.common.sdk.SdkManager;

/**
 * Static helpers for the login feature. The context comes from SdkManager, and both toast methods
 * go through LoginSdk's MessageSink rather than showing a Toast directly, so the sink decides how
 * messages appear.
 */
public final class LoginUtils {

	private static AuthResultListener authListener;
	
	public static AuthResultListener getAuthListener() {
		return authListener;
	}

	public static Context getContext() {
		return SdkManager.getInstance().getContext();
	}

	public static void showToast(String msg) {
		LoginSdk.getInstance().getStorage().showMessage(msg);
	}

	public static void showToastResId(int strId) {
		LoginSdk.getInstance().getStorage().showMessage(strId);
	}

	public static String getStringById(int resId) {
		return LoginUtils.getContext().getString(resId);
	}
}
