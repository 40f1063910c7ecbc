/*
 * Continuation a middleware calls to end its chain early.
 */
package com.android.wacai.webview.middleware2;

public interface Stop {
    void run();
}
