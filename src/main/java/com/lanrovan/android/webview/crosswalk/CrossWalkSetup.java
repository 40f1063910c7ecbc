package com.lanrovan.android.webview.crosswalk;

import android.app.Application;

/**
 * Keeps the application for the Crosswalk loader's checks.
 */
class CrossWalkSetup {

    private static Application application;

    static void init(Application app) {
        application = app;
    }

    static Application getApplication() {
        return application;
    }
}
