/*
 * Receives user-facing messages, either as text or as a string resource id.
 */
package com.lanrovan.android.loginregistersdk.c;

public interface MessageSink {

    void showMessage(String message);

    void showMessage(int resId);
}
