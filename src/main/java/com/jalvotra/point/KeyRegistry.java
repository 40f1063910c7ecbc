/*
 * Keeps one process-wide map from integer BI keys to string event names. This lets an int-keyed
 * event also reach the trackers that only take string names.
 */
package com.jalvotra.point;

import android.text.TextUtils;
import android.util.SparseArray;

import com.lanrovan.lib.common.device.StringSanitizer;

import java.util.DuplicateFormatFlagsException;

public class KeyRegistry {

    private static SparseArray<String> keys = new SparseArray<>();

    // used to register flurry key to BI key
    public static void register(int biKey, String flurryKey) throws DuplicateFormatFlagsException {
        // Only the first non-empty name for a key is kept, so a later call with the same key
        // changes nothing.
        if (!isRegistered(biKey)) {
            keys.append(biKey, flurryKey);
        }
    }

    /**
     * A key with no name falls back to its decimal text, so an unregistered 42 gives "42".
     */
    public static String getKeyName(int key) {
        String stringKey = keys.get(key);
        if (StringSanitizer.isEmpty(stringKey)) {
            stringKey = String.valueOf(key);
        }

        return stringKey;
    }
    public static boolean isRegistered(int key) {
        return !TextUtils.isEmpty(keys.get(key));
    }
}
