/*
 * Opens the login screen after storing the caller's result listener in a shared holder, where the
 * screen can reach it. The third-party and password-login choices travel as intent extras. Storing
 * a new listener replaces the earlier one, so only the latest caller is notified.
 */
package com.lanrovan.android.ccmloginregister;

import android.content.Context;
import android.content.Intent;

import com.lanrovan.android.ccmloginregister.activity.CcmLoginActivity;
import com.lanrovan.android.ccmloginregister.bridge.CcmLoginBridge;
import com.lanrovan.android.ccmloginregister.bridge.CcmLoginBridgeHolder;

public class CcmLoginLauncher {

    public static void startLogin(Context context, CcmLoginBridge listener, boolean hasThird, boolean needPwdLogin) {
        CcmLoginBridgeHolder.getInstance().setListener(listener);
        Intent intent = new Intent(context, CcmLoginActivity.class);
        intent.putExtra("hasThird", hasThird);
        intent.putExtra("needPwdLogin", needPwdLogin);
        context.startActivity(intent);
    }

    public static void startLoginNewTask(Context context, CcmLoginBridge listener, boolean hasThird, boolean needPwdLogin) {
        CcmLoginBridgeHolder.getInstance().setListener(listener);
        Intent intent = new Intent(context, CcmLoginActivity.class);
        // This flag is required when the context is not an activity, such as an application or
        // service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("hasThird", hasThird);
        intent.putExtra("needPwdLogin", needPwdLogin);
        context.startActivity(intent);
    }

}
