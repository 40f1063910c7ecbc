/*
 * Turns a raw message string from the page into a call on a JsApiHandler. The text is parsed as
 * JSON: its "action" picks the handler from JsHandlerRegistry, and its "params" becomes the
 * handler's argument object. When no handler is found, the JsCallback, if present, gets a failure
 * naming the action. JsBridge creates one of these as its default message handler.
 */
package com.android.wacai.webview.jsbridge;

import android.text.TextUtils;

import com.android.wacai.webview.WebViewContext;
import com.android.lanrovan.webview.jsbridge2.JsApiHandler;
import com.android.lanrovan.webview.jsbridge2.JsCallback;
import com.android.wacai.webview.jsbridge.handlers.JsHandlerRegistry;
import com.android.lanrovan.webview.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionDispatcher implements JsBridge.MessageHandler {

    public static final String TAG = ActionDispatcher.class.getSimpleName();
    private WebViewContext context;

    public ActionDispatcher(WebViewContext ctx) {
        context = ctx;
    }

    @Override
    public void handle(String data, JsCallback jsCallback) {
        LogUtil.log(TAG, "Received message from javascript: " + data);
        // Empty or null data is dropped with no reply, even when a callback is waiting.
        if (!TextUtils.isEmpty(data)) {
            JSONObject dataJO;
            try {
                dataJO = new JSONObject(data);
            } catch (Exception e) {
                //data is not json
                LogUtil.log(TAG, "js data formatter is not correct, please check");
                // Unparseable text continues as an empty object, so the action name becomes "".
                // The call then ends in "no such method: " unless a handler is registered under
                // the empty name.
                dataJO = new JSONObject();
            }

            String actionName = dataJO.optString("action");
            JSONObject actionData = null;
            try {
                actionData = dataJO.getJSONObject("params");
            } catch (JSONException e) {
                //params is not a json object
                try {
                    actionData = new JSONObject();
                    actionData.put("data", dataJO.optString("params"));
                } catch (JSONException jsonException) {
                    LogUtil.log(TAG,  " parse data failed: " + dataJO);
                }
            }
            if (!this.dispatchAction(actionName, actionData, jsCallback)) {
                LogUtil.log(TAG,  "no such method: " + actionName);
                if (jsCallback != null) {
                    jsCallback.fail("no such method: " + actionName);
                }
            }
        }
    }

    /**
     * @return true if a handler is registered for actionName
     */
    private boolean dispatchAction(String actionName, JSONObject actionData, JsCallback jsCallback) {
        JsApiHandler handler = JsHandlerRegistry.getHandler(actionName);
        if(handler != null){
            handler.handle(context,actionData, jsCallback);
            return true;
        }
        return false;
    }
}
