/*
 * Holds a bundle's arguments in two forms: a JSON string set by setJson, and a key-to-value map
 * filled from the URL query. toString returns the JSON, so it is null until setJson runs.
 */
package com.lanrovan.android.neutron.bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * URL参数包装类
 *
 */
public class BundleParams {

    private String json;

    /**
     * Keeps one value per key; requestCode is also stored here as text, and RewriteConfig reads it
     * back from here.
     */
    private Map<String, String> params;

    public BundleParams() {
        params = new HashMap<>();
    }

    @Deprecated
    public void put(String key, String value) {
        params.put(key, value);
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }

    @Deprecated
    public String get(String key) {
        return params.get(key);
    }

    @Deprecated
    public String getOrDefault(String key, String defaultValue) {
        // The default is returned both when the key is absent and when it was stored with a null
        // value.
        String s = get(key);
        if (s != null) {
            return s;
        }
        return defaultValue;
    }

    @Deprecated
    public Map<String, String> getMap() {
        return params;
    }

    @Override
    public String toString() {
        return json;
    }
}
