/*
 * Two lookup tables keyed by URL: one maps a URL to a target code and the other maps it to a type.
 */
package com.lanrovan.android.neutron.vo;

import java.util.HashMap;
import java.util.Map;

public class RouterConfig {

    private final Map<String, String> mRouterMap = new HashMap<>();

    private final Map<String, String> mTypeMap = new HashMap<>();

    /**
     * Returns null for an unknown URL; putting the same URL again replaces the earlier entry.
     */
    public String getTargetCode(String url) {
        return mRouterMap.get(url);
    }

    public String getType(String url) {
        return mTypeMap.get(url);
    }

    public void putTarget(String url, String code) {
        mRouterMap.put(url, code);
    }

    public void putType(String url, String type) {
        mTypeMap.put(url, type);
    }
}
