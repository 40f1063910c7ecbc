/*
 * Keeps a process-wide table that maps each action name to a bridge handler and its optional
 * settings. register adds entries and refuses a name that is already present, getHandler looks a
 * handler up by name, and getActionsJson lists the names. All three use one static map, so an
 * action has to be registered before it can be found or listed.
 */
package com.android.wacai.webview.jsbridge.handlers;

import com.android.lanrovan.webview.jsbridge2.JsApiHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsHandlerRegistry {
    /**
     * HashMap iteration order is unspecified, so the order of entries in the getActionsJson output
     * can differ between runs.
     */
    private static final Map<String, HandlerEntry> handlers = new HashMap<>();

    public static class HandlerOptions {
        public int timeout;
    }

    static class HandlerEntry {
        JsApiHandler handler;
        HandlerOptions options;

        HandlerEntry() {
        }
    }

    public static void register(String name, JsApiHandler handler) {
        // Passes null options, so getActionsJson reports timeout 0 for this action.
        register(name, handler, null);
    }

    @Deprecated
    public static void register(String action, JsApiHandler handler, HandlerOptions options) {
        // A repeated name throws IllegalStateException and keeps the first entry.
        if (handlers.containsKey(action)) {
            throw new IllegalStateException("jscallhandler with name " + action + " exist ,please use another name");
        }
        HandlerEntry handlerEntry = new HandlerEntry();
        handlerEntry.handler = handler;
        handlerEntry.options = options;
        handlers.put(action, handlerEntry);
    }

    public static JsApiHandler getHandler(String action) {
        return handlers.containsKey(action) ? handlers.get(action).handler : null;
    }

    /** Lists every registered action with its timeout (0 when no options were given) as a JSON array. */
    public static String getActionsJson() {
        JSONArray methodArr = new JSONArray();
        for (String key : handlers.keySet()) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("action", key);
                // For example, "a" registered without options and "b" with timeout 500 give
                // [{"action":"a","timeout":0},{"action":"b","timeout":500}], in either order.
                if (handlers.get(key).options != null) {
                    obj.put("timeout", handlers.get(key).options.timeout);
                } else {
                    obj.put("timeout", 0);
                }
                methodArr.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return methodArr.toString();
    }
}
