package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Stand-in for the MiPush SDK's client (the vendor's SDK is not served). Registering gives this
 * install one registration id and reports it, as the vendor does, in a "register" command result
 * broadcast to the app's {@link PushMessageReceiver}; without app credentials the result carries
 * an error code.
 */
public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
        Intent result = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, "register");
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            result.putExtra(PushMessageReceiver.EXTRA_RESULT_CODE, 70000001L);
        } else {
            String regId = context.getSharedPreferences("mipush", Context.MODE_PRIVATE).getString("regid", null);
            if (regId == null) {
                regId = UUID.randomUUID().toString().replace("-", "");
                context.getSharedPreferences("mipush", Context.MODE_PRIVATE).edit().putString("regid", regId).apply();
            }
            result.putExtra(PushMessageReceiver.EXTRA_ARGUMENTS, new String[]{regId});
        }
        Logger.log("registerPush " + appId);
        context.sendBroadcast(result);
    }
}
