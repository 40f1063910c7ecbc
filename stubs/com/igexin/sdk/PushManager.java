package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GeTui push SDK's PushManager (the vendor's SDK is not served). It starts the
 * app's push service, the vendor's service that the app subclasses (see {@link PushService}), and
 * tells it which intent service receives the client id and the pass-through messages; receipts
 * are recorded per message.
 */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Class<?> pushService;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Starts the push service; it hands the client id on once an intent service is registered. */
    public <T> void initialize(Context context, Class<T> userServiceClass) {
        pushService = userServiceClass;
        context.startService(new Intent(context, userServiceClass));
    }

    /** Tells the push service which intent service the client id and messages go to. */
    public <T extends GTIntentService> void registerPushIntentService(Context context, Class<T> userIntentService) {
        if (pushService == null) {
            return;
        }
        context.startService(new Intent(context, pushService)
                .putExtra(PushService.EXTRA_INTENT_SERVICE, userIntentService.getName()));
    }

    /** Records the receipt of a delivered message; false when the message is not named. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        if (taskId == null || messageId == null) {
            return false;
        }
        context.getSharedPreferences(PushService.PREFS, Context.MODE_PRIVATE).edit()
                .putInt("feedback_" + taskId + "_" + messageId, actionId).apply();
        return true;
    }
}
