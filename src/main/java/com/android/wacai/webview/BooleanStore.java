/*
 * Keeps boolean flags by string key in a HashMap; a key that was never put yields the caller's
 * default, and a later put for the same key overwrites the earlier value.
 */
package com.android.wacai.webview;

import java.util.HashMap;
import java.util.Map;

public class BooleanStore {
    private Map<String, Object> values;

    public BooleanStore() {
        values = new HashMap<>();
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return values.containsKey(key) ? (boolean) values.get(key) : defaultValue;
    }
}
