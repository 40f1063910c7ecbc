/*
 * Holds an injected script's name and position, plus an enabled flag that starts true, and keeps
 * the WebView2 only through a weak reference so the view can still be collected.
 */
package com.android.wacai.webview.jsbridge;

import com.android.wacai.webview.WebView2;

import java.lang.ref.WeakReference;

public class JsInjection {
    private String injectedName;
    private WeakReference<WebView2> viewRef;
    private int index;
    private boolean enabled;

    public JsInjection(WebView2 view, String injectedJsName, int pos) {
        enabled = true;
        viewRef = new WeakReference<>(view);
        injectedName = injectedJsName;
        index = pos;
    }

}
