/*
 * Adds the application key returned by AnalyticsImpl.getAppKey to the inherited flags.
 */
package com.talmetec.core;

public class AnalyticsSettings extends AnalyticsFlags {
	public static final String appKey = null;

}
