package com.lanrovan.android.appcreditloanmanager;

/**
 * The build's facts, as the Android build would generate them for this (debug) build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String BUILD_TYPE = "debug";
}
