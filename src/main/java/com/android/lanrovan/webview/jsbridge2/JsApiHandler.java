/*
 * Contract for a JavaScript bridge handler that receives the web-view context, JSON parameters and
 * a callback.
 */
package com.android.lanrovan.webview.jsbridge2;

import com.android.wacai.webview.WebViewContext;

import org.json.JSONObject;

public interface JsApiHandler {
    void handle(WebViewContext webViewContext, JSONObject params, JsCallback callback);
}
