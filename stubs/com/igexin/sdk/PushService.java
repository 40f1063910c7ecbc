package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

/**
 * Stand-in for the GeTui push SDK's PushService (the vendor's service, which the app subclasses
 * and declares in its manifest). Started by {@link PushManager}, it keeps the intent service the
 * app registered and hands it this install's client id. The vendor's cloud delivers a
 * pass-through message by starting this service with {@link #EXTRA_PAYLOAD} (bytes),
 * {@link #EXTRA_TASK_ID} and {@link #EXTRA_MESSAGE_ID}; it goes on to the intent service as a
 * {@link GTTransmitMessage}.
 */
public class PushService extends Service {

    public static final String EXTRA_PAYLOAD = "payload";
    public static final String EXTRA_TASK_ID = "taskid";
    public static final String EXTRA_MESSAGE_ID = "messageid";
    static final String EXTRA_INTENT_SERVICE = "intent_service";
    static final String PREFS = "getui_push_service";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (intent != null && intent.hasExtra(EXTRA_INTENT_SERVICE)) {
            prefs.edit().putString(EXTRA_INTENT_SERVICE, intent.getStringExtra(EXTRA_INTENT_SERVICE)).apply();
        }
        String target = prefs.getString(EXTRA_INTENT_SERVICE, null);
        if (target == null) {
            return START_STICKY;
        }
        Intent out = new Intent().setClassName(this, target);
        if (intent != null && intent.hasExtra(EXTRA_PAYLOAD)) {
            out.putExtra(GTIntentService.EXTRA_MESSAGE, new GTTransmitMessage(
                    intent.getByteArrayExtra(EXTRA_PAYLOAD),
                    intent.getStringExtra(EXTRA_TASK_ID),
                    intent.getStringExtra(EXTRA_MESSAGE_ID)));
        } else {
            out.putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId(prefs));
        }
        startService(out);
        return START_STICKY;
    }

    /** One client id per install, made on first use. */
    private static String clientId(SharedPreferences prefs) {
        String cid = prefs.getString("cid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("cid", cid).apply();
        }
        return cid;
    }
}
