package com.android.lanrovan.webview.access;

import android.app.Activity;

import rx.Observable;

/**
 * Activity的访问权限检查。
 */
public interface ActivityAccessCheck {

    /**
     * 检查Activity是否有访问权限。
     * @param activity 被检查的Activity
     * @return 若有权限，则发出true，否则为false
     */
    Observable<Boolean> checkAccess(Activity activity);
}
