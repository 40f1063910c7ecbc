package com.android.wacai.webview.api;

import com.android.lanrovan.webview.jsbridge2.JsCallback;

/**
 * The JS bridge of one WebView: messages from the page come in through handleMessage, calls to the
 * page go out through callHandler and send.
 */
public interface JsBridge {

    void handleMessage(String data, String responseId, String responseData, String callbackId, String handlerName);

    void callHandler(String handlerName, String data);

    void callHandler(String handlerName, String data, JsCallback callback);

    void send(String data);
}
