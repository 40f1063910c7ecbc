/*
 * Static switches; debugEnabled gates all log output in AnalyticsUtil.
 */
package com.talmetec.core;

class AnalyticsFlags {
	static boolean debugEnabled = false;
	static boolean enabled = true;
}
