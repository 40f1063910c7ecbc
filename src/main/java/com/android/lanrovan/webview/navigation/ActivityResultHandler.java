package com.android.lanrovan.webview.navigation;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.middleware2.Next;
import com.android.wacai.webview.middleware2.Stop;
import com.android.wacai.webview.middleware2.WebViewAdapter;

public class ActivityResultHandler extends WebViewAdapter {
    @Override
    public void onActivityResult(WebViewContext ctx, int requestCode, int resultCode, Intent data, Stop stop, Next next) {
        // Every activity result is first reported to the page as status 1 when resultCode is
        // RESULT_OK, otherwise 0. Script errors on the page are swallowed.
        ctx.getWebView().evaluateJavascript("javascript:try{wacClient_callback({status:" + (resultCode == Activity.RESULT_OK?"1":"0") + "});}catch (error) {}", null);
        // Only request 10000 with a non-empty data_js_call extra is replayed through the JS
        // bridge. The chain always proceeds afterwards.
        if (requestCode == 10000 && data != null) {
            String json = data.getStringExtra("data_js_call");
            if (!TextUtils.isEmpty(json)) {
                ctx.getWebView().getJsBridge().handleMessage(json, null, null, null, null);
            }
        }
        next.proceed();
    }
}
