/*
 * Callback for the view becoming shown to or hidden from the user.
 */
package com.android.wacai.webview;

public interface LifecycleListener {

    void onShow();

    void onHide();
}
