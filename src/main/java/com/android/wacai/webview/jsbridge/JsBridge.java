/*
 * Carries messages both ways between Java and the page's WebViewJavascriptBridge script, and also
 * serves a second, prompt-based pipe. Incoming messages reach handleMessage: a responseId settles
 * a pending Java callback, otherwise the data is posted through MainThreadRunner to the default
 * ActionDispatcher with a ResponseCallback bound to the page's callbackId. Outgoing calls go
 * through sendMessage, which numbers and stores any callback, and then through sendToJs, which
 * escapes the JSON and evaluates it in the WebView. The two constructors fill separate fields: the
 * context one sets up messaging, and the name-and-class one sets up only the pipe.
 */
package com.android.wacai.webview.jsbridge;

import android.text.TextUtils;

import com.android.wacai.webview.WebView2;
import com.android.wacai.webview.WebViewContext;
import com.android.lanrovan.webview.jsbridge2.JsCallback;
import com.android.lanrovan.webview.util.LogUtil;
import com.android.lanrovan.webview.utils.MainThreadRunner;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge implements com.android.wacai.webview.api.JsBridge, Serializable {

    private static final String TAG = JsBridge.class.getSimpleName();
    private WebViewContext context;
    private MessageHandler defaultHandler;
    private Map<String, MessageHandler> messageHandlers;

    /**
     * Java callbacks awaiting the page's answer, keyed by the id sent as callbackId; each entry is
     * removed when its responseId comes back.
     */
    private Map<String, JsCallback> responseCallbacks;
    /**
     * Only grows, so the first stored callback gets the id "java_cb_1".
     */
    private long callbackCounter;

    public JsBridge(WebViewContext ctx) {
        context = ctx;
        defaultHandler = new ActionDispatcher(ctx);
        messageHandlers = new HashMap<>();
        responseCallbacks = new HashMap<>();
        callbackCounter = 0;
    }

    private String pipeName;
    /**
     * Pipe methods by simple name; if pipeClass overloads a name, the one seen last in
     * getDeclaredMethods wins.
     */
    private Map<String, Method> pipeMethods;

    /**
     * A prompt pipe: the page object window.[name] gets one function for each public static method
     * of pipeClass whose first parameter is the WebView2; calling it sends
     * prompt(JSON {method, args}), which handle() answers.
     */
    public JsBridge(String name, Class<?> pipeClass) {
        pipeName = name;
        pipeMethods = new HashMap<>();
        for (Method method : pipeClass.getDeclaredMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // Only public static methods that take WebView2 first qualify, because handle invokes
            // them with a null receiver and puts the WebView into the first slot.
            if (Modifier.isStatic(method.getModifiers()) && Modifier.isPublic(method.getModifiers())
                    && types.length > 0 && types[0] == WebView2.class) {
                pipeMethods.put(method.getName(), method);
            }
        }
    }

    /**
     * The script that defines the pipe object in the page.
     */
    public String getPipe() {
        // For name "bridge" and method "foo", this yields javascript:(function(){var
        // pipe=window.bridge=window.bridge||{};pipe.foo=function(){...};})(), keeping any object
        // already on window.bridge.
        StringBuilder js = new StringBuilder("javascript:(function(){var pipe=window.").append(pipeName)
                .append("=window.").append(pipeName).append("||{};");
        for (String method : pipeMethods.keySet()) {
            js.append("pipe.").append(method).append("=function(){return prompt(JSON.stringify({method:'")
                    .append(method).append("',args:Array.prototype.slice.call(arguments)}));};");
        }
        return js.append("})();").toString();
    }

    /**
     * Runs the pipe method named in the prompt message with the WebView and the message's args (as
     * strings, null for a missing one); returns its result as text, "" for none or on failure.
     */
    public String handle(WebView2 webView, String message) {
        try {
            JSONObject json = new JSONObject(message);
            // getString throws when "method" is absent, which lands in the catch and returns "".
            Method method = pipeMethods.get(json.getString("method"));
            if (method == null) {
                LogUtil.log(TAG, "no pipe method in " + message);
                return "";
            }
            JSONArray args = json.optJSONArray("args");
            // One slot per declared parameter. For foo(WebView2, String, String) with args ["a"],
            // values are {webView, "a", null}; extra args are ignored, and non-string args arrive
            // as text, e.g. 5 as "5".
            Object[] values = new Object[method.getParameterTypes().length];
            values[0] = webView;
            for (int i = 1; i < values.length; i++) {
                values[i] = args == null || args.isNull(i - 1) ? null : args.optString(i - 1);
            }
            // The receiver is null because only static methods were collected; a parameter type
            // that cannot take a String makes invoke throw, ending in the catch.
            Object result = method.invoke(null, values);
            return result == null ? "" : result.toString();
        } catch (Exception e) {
            LogUtil.log(TAG, "pipe call failed: " + e);
            return "";
        }
    }

    @Override
    public void handleMessage(String data, String responseId, String responseData, String callbackId, String handlerName) {
        // the handlerName sent from js is not used for the lookup
        String targetHandlerName = null;
        // A responseId means the page is answering an earlier Java call. The id is removed even
        // when no callback was stored, so a repeated answer does nothing.
        if (!TextUtils.isEmpty(responseId)) {
            JsCallback responseCallback = responseCallbacks.get(responseId);
            if (responseCallback != null) {
                responseCallback.respond(responseData);
            }
            responseCallbacks.remove(responseId);
        } else {
            JsCallback responseCallback = null;
            // Without a callbackId the handler receives a null callback, and the page gets no
            // reply.
            if (callbackId != null) {
                responseCallback = new ResponseCallback(callbackId);
            }
            MessageHandler handler;
            // targetHandlerName is never assigned, so this branch is skipped and every call goes
            // to defaultHandler, which the pipe constructor leaves null.
            if (!TextUtils.isEmpty(targetHandlerName)) {
                handler = messageHandlers.get(targetHandlerName);
                if (handler == null) {
                    LogUtil.log(TAG, "WVJB Warning: No handler for " + targetHandlerName);
                    return;
                }
            } else {
                handler = defaultHandler;
            }
            if(handler == null){
                LogUtil.log(TAG, "js call handler is null");
            } else {
                JsCallback finalResponseCallback = responseCallback;
                // Only an exception thrown out of runOnMainThread is caught here; it is reported
                // to the page with code -10001 when a callback exists.
                try {
                    MainThreadRunner.runOnMainThread(() ->invokeHandler(handler, data, finalResponseCallback));

                }catch (Exception exception){
                    if (responseCallback != null) {
                        responseCallback.fail(-10001,"调用失败");
                    }
                    LogUtil.log(TAG, "JsBridge: WARNING: java handler threw. " + exception.getMessage());
                }
            }
        }
    }

    static void invokeHandler(MessageHandler handler, String data, JsCallback finalResponseCallback) {
        handler.handle(data, finalResponseCallback);
    }

    @Override
    public void callHandler(String handlerName, String data) {
        sendMessage(data, null, handlerName);
    }

    @Override
    public void callHandler(String handlerName, String data, JsCallback callback) {
        sendMessage(data, callback, handlerName);
    }

    @Override
    public void send(String data) {
        send(data, null);
    }

    private void send(String data, JsCallback responseCallback) {
        sendMessage(data, responseCallback, null);
    }

    private void sendMessage(String data, JsCallback responseCallback, String handlerName) {
        Map<String, String> message = new HashMap<>();
        message.put("data", data);
        if (responseCallback != null) {
            // Pre-increment makes ids start at 1; the id travels in the message so the page can
            // return it as responseId.
            String callbackId = "java_cb_" + (++callbackCounter);
            responseCallbacks.put(callbackId, responseCallback);
            message.put("callbackId", callbackId);
        }
        if (handlerName != null) {
            message.put("handlerName", handlerName);
        }
        sendToJs(message);
    }

    private void sendToJs(Map<String, ?> message) {
        String messageJSON = new JSONObject(message).toString();
        // The JSON is placed inside a single-quoted JS string literal, so escape must first
        // neutralise quotes, backslashes and line breaks. Errors in the page, including a missing
        // WebViewJavascriptBridge, are swallowed.
        final String javascriptCommand = String.format("javascript:try{WebViewJavascriptBridge && WebViewJavascriptBridge._handleMessageFromJava('%s');}catch(err){}", escape(messageJSON));
        MainThreadRunner.runOnMainThread(() -> evaluateJavascript(javascriptCommand));
    }

    /**
     * Uses the context from the WebViewContext constructor; a bridge built as a pipe has none.
     */
    final void evaluateJavascript(String javascriptCommand) {
        context.getWebView().evaluateJavascript(javascriptCommand, null);
    }

    private String escape(String javascript) {
        // Backslashes are doubled first so the ones added for quotes are not doubled again: it's
        // becomes it\'s, and a\b becomes a\\b.
        return javascript.replace("\\", "\\\\")
                .replace("\"", "\\\"").replace("'", "\\'").replace("\n", "\\n")
                .replace("\r", "\\r").replace("\f", "\\f");
    }

    /**
     * Replies to one page call; respond and fail both send a message whose responseId is the
     * page's callbackId.
     */
    private class ResponseCallback implements JsCallback {

        private final String callbackId;

        public ResponseCallback(String callbackIdJs) {
            callbackId = callbackIdJs;
        }

        @Override
        public void fail(String error) {
            // Failures given without a code use -10002, while a dispatch failure in handleMessage
            // uses -10001.
            fail(-10002, error);
        }

        @Override
        public void fail(int code, String error) {
            // fail(-10002, "x") sends
            // {"bridgeErrorCode":-10002,"name":"BridgeError","message":"x"} as the response data.
            JSONObject object = new JSONObject();
            try {
                object.put("bridgeErrorCode", code);
                object.put("name", "BridgeError");
                object.put("message", error);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            respond(object.toString());
        }

        @Override
        public void respond(String data) {
            sendResponse(callbackId, data);
        }

        private void sendResponse(String callbackIdJs, String data) {
            Map<String, Object> message = new HashMap<>();
            message.put("responseId", callbackIdJs);
            try {
                // Data that parses as a JSON object or array is embedded as structure rather than
                // as a quoted string; anything else, such as "true", is sent as plain text.
                JSONObject object = new JSONObject(data);
                message.put("responseData", object);
            } catch (JSONException e) {
                try {
                    JSONArray array = new JSONArray(data);
                    message.put("responseData", array);
                } catch (JSONException e1) {
                    message.put("responseData", data);
                }
            }
            sendToJs(message);
        }
    }

    public interface MessageHandler {
        void handle(String data, JsCallback callback);
    }
}
