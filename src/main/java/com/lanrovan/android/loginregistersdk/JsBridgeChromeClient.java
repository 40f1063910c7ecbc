package com.lanrovan.android.loginregistersdk;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * WebChromeClient that exposes the public static methods of a class to the page as
 * window.&lt;injectedName&gt;.&lt;method&gt;(args...). Each method takes the WebView first and
 * String, int, long, double or boolean arguments after it; the page calls go through prompt(), whose
 * text is {"method":..., "args":[...]}, and the method's result comes back as prompt's value.
 */
public class JsBridgeChromeClient extends WebChromeClient {

    private static final String PROMPT_PREFIX = "JsBridge:";

    private final String injectedName;
    private final Map<String, Method> methods = new HashMap<>();
    private final String injectScript;

    public JsBridgeChromeClient(String injectedName, Class<?> bridgeClass, Object host) {
        this.injectedName = injectedName;
        // The bridge methods reach their host through the WebView's context.
        StringBuilder js = new StringBuilder("javascript:(function(){if(window.").append(injectedName)
                .append(")return;var b={};");
        for (Method method : bridgeClass.getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (Modifier.isStatic(method.getModifiers()) && params.length > 0 && params[0] == WebView.class) {
                methods.put(method.getName(), method);
                js.append("b.").append(method.getName()).append("=function(){return prompt('")
                        .append(PROMPT_PREFIX).append("'+JSON.stringify({method:'").append(method.getName())
                        .append("',args:Array.prototype.slice.call(arguments)}));};");
            }
        }
        injectScript = js.append("window.").append(injectedName).append("=b;})()").toString();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Injected again while the page loads, as a new page drops the object.
        if (newProgress > 25) {
            view.loadUrl(injectScript);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (message == null || !message.startsWith(PROMPT_PREFIX)) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        result.confirm(call(view, message.substring(PROMPT_PREFIX.length())));
        return true;
    }

    /**
     * Runs one call, {"method":..., "args":[...]}, and returns its result as text ("" for none).
     */
    public String call(WebView view, String callJson) {
        try {
            JSONObject call = new JSONObject(callJson);
            Method method = methods.get(call.getString("method"));
            if (method == null) {
                return "";
            }
            JSONArray args = call.optJSONArray("args");
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            values[0] = view;
            for (int i = 1; i < types.length; i++) {
                values[i] = convert(args == null || args.isNull(i - 1) ? null : args.get(i - 1), types[i]);
            }
            Object value = method.invoke(null, values);
            return value == null ? "" : String.valueOf(value);
        } catch (JSONException e) {
            return "";
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(injectedName + " call failed: " + callJson, e);
        }
    }

    private static Object convert(Object arg, Class<?> type) {
        if (type == String.class) {
            return arg == null ? null : String.valueOf(arg);
        }
        Number number = arg instanceof Number ? (Number) arg : 0;
        if (type == int.class) {
            return number.intValue();
        } else if (type == long.class) {
            return number.longValue();
        } else if (type == double.class) {
            return number.doubleValue();
        } else if (type == boolean.class) {
            return Boolean.TRUE.equals(arg);
        }
        return arg;
    }
}
