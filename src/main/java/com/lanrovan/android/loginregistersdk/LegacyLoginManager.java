/*
 * Deprecated, eagerly created singleton that only stores one LegacyLoginListener. A new listener
 * replaces the old one, and getListener returns null until one is set.
 */
package com.lanrovan.android.loginregistersdk;

@Deprecated
public final class LegacyLoginManager {
    private static final LegacyLoginManager instance = new LegacyLoginManager();

    public static LegacyLoginManager getInstance() {
        return instance;
    }

    private LegacyLoginManager() {
    }

    private LegacyLoginListener listener;

    public LegacyLoginListener getListener() {
        return listener;
    }

    public void setListener(LegacyLoginListener listener) {
        this.listener = listener;
    }
}
