package com.android.wacai.webview.middleware2;

/**
 * Description: marker interface.
 */
public interface Middleware {
}
