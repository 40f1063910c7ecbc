package com.lanrovan.android.loginregistersdk;

/**
 * Told when the current user's uuid changes (login, logout, a new device uuid).
 */
public interface OnUserChangeListener {

    void onUserChange(String oldUUID, String newUUID);
}
