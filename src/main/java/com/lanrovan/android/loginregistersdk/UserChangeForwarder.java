package com.lanrovan.android.loginregistersdk;

/**
 * Passes user-change events on to delegate when one is set. With no delegate, the event is
 * dropped.
 */
public final class UserChangeForwarder implements OnUserChangeListener {

    private OnUserChangeListener delegate;

    @Override
    public void onUserChange(String oldUUID, String newUUID) {
        if (delegate != null) {
            delegate.onUserChange(oldUUID, newUUID);
        }
    }
}
