/*
 * Continuation a middleware calls to hand control to the next one.
 */
package com.android.wacai.webview.middleware2;

public interface Next {
    void proceed();
}
