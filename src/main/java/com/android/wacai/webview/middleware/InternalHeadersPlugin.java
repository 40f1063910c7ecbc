/*
 * Builds a fresh header map from SdkManager values (version name, version code, market code and
 * device id) and sets it as the WebView's extra headers before passing control on.
 */
package com.android.wacai.webview.middleware;

import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.middleware2.ErrorMiddleware;
import com.android.wacai.webview.middleware2.Next;
import com.android.wacai.webview.middleware2.Stop;
import com.lanrovan.lib.common.sdk.SdkManager;

import java.util.HashMap;
import java.util.Map;

public class InternalHeadersPlugin implements ErrorMiddleware {
    @Override
    public void handleError(WebViewContext ctx, Stop stop, Next next) {
        Map<String, String> internalHeaders = new HashMap<>();
        internalHeaders.put("X-APPVER", SdkManager.getInstance().getVersionName());
        // X-PLATFORM carries the numeric version code converted to a string.
        internalHeaders.put("X-PLATFORM", String.valueOf(SdkManager.getInstance().getVersionCode()));
        internalHeaders.put("X-MC", SdkManager.getInstance().getMarketCode());
        internalHeaders.put("X-DEVICEID", SdkManager.getInstance().getDeviceId());
        ctx.getWebView().setExtraHeaders(internalHeaders);
        next.proceed();
    }
}
