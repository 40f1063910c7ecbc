/*
 * Persists debug URL overrides in the "URL_UTIL" shared preferences and merges them over the URLs
 * registered with SdkManager. Reads and saves act only while SdkManager reports debug enabled;
 * otherwise reads give an empty map and saves do nothing. The preferences and a single editor are
 * opened lazily and reused.
 */
package com.lanrovan.lib.common.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrovan.lib.common.sdk.SdkManager;

import java.util.HashMap;
import java.util.Map;

public class DebugUrlStore {

    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    /**
     * Opened once with the first context given; later contexts are ignored.
     */
    private static void init(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("URL_UTIL", Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
    }

    @SuppressWarnings("unchecked")
    public static Map<String, String> getUrls(Context context) {
        if (SdkManager.getInstance().isDebugEnabled()) {
            init(context);
            Map<String, String> urls = (Map<String, String>) prefs.getAll();
            return urls == null ? new HashMap<String, String>() : urls;
        }
        return new HashMap<>();
    }

    public static void saveUrls(Context context, Map<String, String> urlMap) {
        if (SdkManager.getInstance().isDebugEnabled()) {
            init(context);
            // Clearing first makes the saved map replace the stored content instead of adding to
            // it.
            clear(context);
            for (Map.Entry<String, String> entry : urlMap.entrySet()) {
                editor.putString(entry.getKey(), entry.getValue());
            }
            editor.commit();
        }
    }

    public static void clear(Context context) {
        init(context);
        editor.clear();
        editor.commit();
    }

    public static Map<String, String> merge(Context context, Map<String, String> urlMap) {
        init(context);
        if (urlMap == null) {
            urlMap = new HashMap<>();
        }

        // Stored values overwrite same-named keys of the given map, which is changed in place when
        // not null, and the result is saved back.
        Map<String, String> localMap = DebugUrlStore.getUrls(context);
        for (Map.Entry<String, String> entry : localMap.entrySet()) {
            urlMap.put(entry.getKey(), entry.getValue());
        }

        DebugUrlStore.saveUrls(context, urlMap);
        return urlMap;
    }
}
