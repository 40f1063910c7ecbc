/*
 * Maps any platform number to one fixed default alias string.
 */
package com.lanrovan.android.platform;

public class PlatformInfo {

    private static final String PLATFORM_ALIAS_DEFAULT = "default";

    public static String getPlatformName(int platform) {
        return PLATFORM_ALIAS_DEFAULT;
    }
}
