package com.android.lanrovan.webview.jsbridge2;

/**
 * Answer of one JavaScript bridge call, sent back to the page.
 */
public interface JsCallback {

    void respond(String data);

    void fail(String error);

    void fail(int code, String error);
}
