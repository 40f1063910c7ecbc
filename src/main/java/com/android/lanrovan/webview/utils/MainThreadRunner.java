package com.android.lanrovan.webview.utils;

import android.os.Looper;

import rx.c.a_2;
import rx.e_2;

public class MainThreadRunner {

    /**
     * Runs the action at once on the main thread; otherwise it runs from onCompleted of the chain
     * below.
     */
    public static void runOnMainThread(a_2 action) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            action.a();
        } else {
            e_2.a().a(rx.a.b.a_2.a()).b(new ActivityResultCallback() {
                @Override
                public void onCompleted() {
                    action.a();
                }
            });
        }
    }
}
