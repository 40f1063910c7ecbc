/*
 * Runs an action on the Android main thread. It calls the action directly when already on that
 * thread; otherwise it observes an empty Observable on the main-thread scheduler and calls the
 * action when that completes.
 */
package com.android.lanrovan.webview.utils;

import android.os.Looper;

import rx.functions.Action0;
import rx.Observable;

public class MainThreadRunner {

    public static void runOnMainThread(Action0 action) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            action.call();
        } else {
            Observable.empty().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ActivityResultCallback() {
                @Override
                public void onCompleted() {
                    action.call();
                }
            });
        }
    }
}
