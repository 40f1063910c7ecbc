/*
 * Guards RxActivityResult registration with a static flag that is checked and set under the class
 * lock. Repeated or concurrent init calls therefore register the application at most once per
 * process.
 */
package com.lanrovan.android.rxactivityresult;

import android.app.Application;

import rx_activity_result.RxActivityResult;

public class RxActivityResultInitializer {
    private static boolean initialized = false;

    /**
     * Registers RxActivityResult with the application, only once.
     */
    public static void init(Application application) {
        synchronized (RxActivityResultInitializer.class) {
            if (!initialized) {
                RxActivityResult.register(application);
                initialized = true;
            }
        }
    }
}
