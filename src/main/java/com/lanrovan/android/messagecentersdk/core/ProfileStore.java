/*
 * Keeps key-value settings as DaoProfile rows through ActiveAndroid, with int keys and string
 * values. The int and long accessors convert to and from the string form, so all types for one key
 * share a single row and its last written value.
 */
package com.lanrovan.android.messagecentersdk.core;

import com.activeandroid.query.Select;
import com.lanrovan.android.messagecentersdk.model.DaoProfile;

public class ProfileStore {

    public void putInt(int key, int value) {
        putString(key, String.valueOf(value));
    }

    /**
     * Returns defValue when the key has no row or its text isn't a valid int, for example "12a",
     * or "9999999999", which is too large for an int.
     */
    public int getInt(int key, int defValue) {
        String valueStr = getString(key);
        int value = defValue;

        if (valueStr != null) {
            try {
                value = Integer.valueOf(valueStr);
            } catch (NumberFormatException e) {
                // keep the default value
            }
        }

        return value;
    }

    public void putLong(int key, long value) {
        putString(key, String.valueOf(value));
    }

    public long getLong(int key, long defValue) {
        String valueStr = getString(key);
        long value = defValue;

        if (valueStr != null) {
            try {
                value = Long.valueOf(valueStr);
            } catch (NumberFormatException e) {
                // keep the default value
            }
        }

        return value;
    }

    public String getString(int key) {
        DaoProfile profile = new Select().from(DaoProfile.class).where("key = " + key)
                .executeSingle();
        return profile == null ? null : profile.value;
    }

    /**
     * The row is looked up first so an existing key is updated in place instead of gaining a
     * second row; a missing key gets a new DaoProfile.
     */
    public void putString(int key, String value) {
        DaoProfile profile = new Select().from(DaoProfile.class).where("key = " + key)
                .executeSingle();
        if (profile == null) {
            profile = new DaoProfile();
        }
        profile.key = key;
        profile.value = value;
        profile.save();
    }
}
