/*
 * Process-wide singleton holding one login result callback; setListener replaces any earlier one,
 * and getListener returns null until a listener is set.
 */
package com.lanrovan.android.ccmloginregister.bridge;

public final class CcmLoginBridgeHolder {
    private static final CcmLoginBridgeHolder instance = new CcmLoginBridgeHolder();

    public static CcmLoginBridgeHolder getInstance() {
        return instance;
    }

    private CcmLoginBridgeHolder() {
    }

    private CcmLoginBridge listener;

    public CcmLoginBridge getListener() {
        return listener;
    }

    public void setListener(CcmLoginBridge listener) {
        this.listener = listener;
    }
}
