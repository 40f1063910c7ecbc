/*
 * Turns a query string into a JSON object: pairs are split on '&', keys and values URL-decoded,
 * and a repeated key gathers its values into an array. Null or empty input gives an empty object.
 */
package com.lanrovan.android.querystring;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把 URL 的 query 串（a=1&b=2）解析为 JSON 对象；同名键的多个值放入数组
 */
public class QueryStringParser {

    public static JSONObject parse(String query) {
        JSONObject result = new JSONObject();
        if (query == null || query.length() == 0) {
            return result;
        }
        try {
            for (String pair : query.split("&")) {
                if (pair.length() == 0) {
                    continue;
                }
                int index = pair.indexOf('=');
                // A pair without '=' keeps the whole text as its key and gets an empty value, e.g.
                // "flag" gives flag with no text.
                String key = Uri.decode(index < 0 ? pair : pair.substring(0, index));
                String value = index < 0 ? "" : Uri.decode(pair.substring(index + 1));
                Object old = result.opt(key);
                if (old == null) {
                    result.put(key, value);
                } else if (old instanceof JSONArray) {
                    ((JSONArray) old).put(value);
                } else {
                    // A second value turns the string into an array: "a=1&a=2" yields a:["1","2"],
                    // and a third "a=3" is appended by the branch above.
                    result.put(key, new JSONArray().put(old).put(value));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
