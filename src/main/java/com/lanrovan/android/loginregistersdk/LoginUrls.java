package com.lanrovan.android.loginregistersdk;

/**
 * Holds the mutable base and captcha URLs. The defaults are production values, which LoginModule's
 * init replaces in test mode.
 */
public final class LoginUrls {

	public static String baseUrl = "https://user.service.example";

	public static String captchaUrl = "https://www.service.example/validate/v1/kaptcha/new?";


	public static String getBaseUrl() {
		return baseUrl;
	}

	public static String getCaptchaUrl() {
		return captchaUrl;
	}
}
