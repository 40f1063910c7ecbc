package com.lanrovan.android.loginregistersdk.platform;

/**
 * Tells whether a third-party sign-in needs its client app on the given platform (version code).
 */
public final class PlatformChecker {

    private PlatformChecker() {
    }

    /**
     * The Weibo sign-in goes through the client app on every platform.
     */
    public static boolean requiresClientApp(int platformVersionCode) {
        return true;
    }
}
