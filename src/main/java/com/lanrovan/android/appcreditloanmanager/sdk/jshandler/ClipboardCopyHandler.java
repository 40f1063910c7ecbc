/*
 * Bridge handler that copies the request's "data" string to the system clipboard under a fixed
 * label and shows a confirmation toast.
 */
package com.lanrovan.android.appcreditloanmanager.sdk.jshandler;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.android.wacai.webview.WebViewContext;
import com.android.lanrovan.webview.jsbridge2.JsApiHandler;
import com.android.lanrovan.webview.jsbridge2.JsCallback;
import com.lanrovan.android.appcreditloanmanager.util.AppContext;

import org.json.JSONObject;

public class ClipboardCopyHandler implements JsApiHandler {
    @Override
    public void handle(WebViewContext ctx, JSONObject jsonObject, JsCallback jsResponseCallback) {
        // A missing "data" key or any clipboard failure is swallowed. In that case no toast
        // appears, but the page still gets a response.
        try {
            String params = jsonObject.getString("data");
            ClipboardManager clipboardManager = (ClipboardManager) ctx.getHost().getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setPrimaryClip(ClipData.newPlainText("微信号", params));
            AppContext.showToast("已复制到剪贴板");
        } catch (Exception e) {
            // ignore
        }

        // The response is always an empty string, so the page cannot tell success from failure.
        jsResponseCallback.respond("");
    }
}
