/*
 * Declares an asynchronous check that emits whether an Activity may proceed.
 */
package com.android.lanrovan.webview.access;

import android.app.Activity;

import rx.Observable;

public interface ActivityAccessGate {

    Observable<Boolean> checkAccess(Activity activity);
}
