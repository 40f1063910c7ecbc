package com.lanrovan.android.appcreditloanmanager.util;

import android.app.Application;
import android.widget.Toast;

import com.lanrovan.android.appcreditloanmanager.BuildConfig;

/**
 * The app's Application, set at start, and the small things done with it.
 */
public class AppContext {
    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static boolean isDebugBuild() {
        return BuildConfig.DEBUG;
    }

    public static void showToast(int resId) {
        Toast.makeText(application, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String text) {
        Toast.makeText(application, text, Toast.LENGTH_SHORT).show();
    }
}
