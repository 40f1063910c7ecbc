/*
 * Listener whose onReady is called by SdkRegistry.notifyCallbacks after a named SDK has been
 * initialized.
 */
package com.lanrovan.android.SDKManager.core;

public interface LifecycleCallback {
    void onReady();
}
