/*
 * Bridge handler that passes two integers sent by the page to StatusBarHelper.applyStatusBarColor
 * for the host activity.
 */
package com.lanrovan.android.appcreditloanmanager.sdk.jshandler;

import com.android.wacai.webview.WebViewContext;
import com.android.lanrovan.webview.jsbridge2.JsApiHandler;
import com.android.lanrovan.webview.jsbridge2.JsCallback;
import com.lanrovan.android.appcreditloanmanager.helper.StatusBarHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetGradientColorHandler implements JsApiHandler {
    @Override
    public void handle(WebViewContext ctx, JSONObject jsonObject, JsCallback callBack) {
        try {
            // "data" must be a string holding a JSON array of at least two integers; for example
            // "[10,20]" passes 10 and 20. A missing key, bad JSON or a short array is caught and
            // printed.
            String data = jsonObject.getString("data");
            JSONArray array = new JSONArray(data);
            StatusBarHelper.applyStatusBarColor(ctx.getHost().getActivity(), array.getInt(0), array.getInt(1));
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Responds with an empty string whether or not the status bar was updated.
        callBack.respond("");
    }
}
