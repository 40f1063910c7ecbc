/*
 * The concrete subclass created by AnalyticsBase's static initializer; it adds login tracking and
 * supplies the app key from AnalyticsSettings.
 */
package com.talmetec.core;

public class AnalyticsImpl extends AnalyticsBase {
	private static boolean loggedIn = false;
	private static String lastAccountId = "";
	private static long lastLoginTime = 0;

	public static void login(String accountId) {
		// Records a type 9 "Login" event with the account id as the label, a count of 1 and the
		// new-session flag set.
		trackEvent("Login", accountId, 1, true);
	}

	@Override
	public String getAppKey() {
		return AnalyticsSettings.appKey;
	}

}
