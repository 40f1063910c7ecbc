/*
 * Helpers for jump URLs: converting a URI query to JSON with Gson, and testing a string for null
 * or zero length.
 */
package com.lanrovan.android.neutron.util;

import android.net.Uri;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UrlUtils {

    public static String toJsonString(Uri url) {
        Map<String, Object> map = new HashMap<>();

        Set<String> keys = url.getQueryParameterNames();
        for (String key : keys) {
            List<String> vs = url.getQueryParameters(key);
            // A key with one value becomes a string and a repeated key becomes an array:
            // "?a=1&b=2&b=3" gives {"a":"1","b":["2","3"]}, with key order not fixed because the
            // map is a HashMap.
            if (vs.size() == 1) {
                map.put(key, vs.get(0));
            } else {
                List<String> trimmedList = new ArrayList<>();
                for (String v : vs) {
                    trimmedList.add(v);
                }

                map.put(key, trimmedList);
            }
        }

        return new Gson().toJson(map);
    }

    public static boolean isEmpty(CharSequence str) {
        return (str == null || str.length() == 0);
    }
}
