package com.lanrovan.android.appcreditloanmanager.util;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.widget.Toast;

/**
 * The application object and facts about this build, for the app's own classes.
 */
public class AppContext {
    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * Whether this is a debuggable build (the manifest's android:debuggable); false before the
     * application is set.
     */
    public static boolean isDebugBuild() {
        return application != null
                && (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void showToast(int resId) {
        Toast.makeText(application, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String text) {
        Toast.makeText(application, text, Toast.LENGTH_SHORT).show();
    }
}
