package com.android.lanrovan.webview.util;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Converts between the JSON objects of the JS bridge and the Bundles of activity results.
 */
public class BundleUtils {

    /**
     * Every value of a null or empty bundle gives "{}"; values are written as JSON values.
     */
    public static String toJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    json.put(key, JSONObject.wrap(bundle.get(key)));
                } catch (JSONException e) {
                    // a key that can't be written is left out
                }
            }
        }
        return json.toString();
    }

    /**
     * Each value is put as its string form, as readers of these extras use getString.
     */
    public static Bundle toBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                bundle.putString(key, json.optString(key));
            }
        }
        return bundle;
    }
}
