/*
 * Creates one instance lazily on the application from AppContext and keeps boolean settings in a
 * private preferences file.
 */
package com.lanrovan.android.appcreditloanmanager.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings, kept in one SharedPreferences file.
 */
public class AppPreferences {
    private static final String FILE_NAME = "loan_app_preferences";
    private static AppPreferences instance;

    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * AppContext.setApplication must have run first, since the constructor opens the file through
     * that application; the lock makes concurrent first calls create one instance.
     */
    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences(AppContext.getApplication());
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        // apply updates the in-memory values at once, so a following getBoolean sees the new
        // value, and writes the file in the background.
        preferences.edit().putBoolean(key, value).apply();
    }
}
