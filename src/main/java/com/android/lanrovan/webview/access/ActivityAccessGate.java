package com.android.lanrovan.webview.access;

import android.app.Activity;

import rx.e_2;

/**
 * Has the same method signature as ActivityAccessCheck.
 */
public interface ActivityAccessGate {

    e_2<Boolean> checkAccess(Activity activity);
}
