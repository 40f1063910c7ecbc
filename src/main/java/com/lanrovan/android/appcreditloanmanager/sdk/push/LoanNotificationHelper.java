/*
 * Turns a pushed NotificationMessage into a system notification. showNotification takes a fresh id
 * from a cycling static counter and maps the message style to default sound, vibration or light
 * effects. It then picks the display text and attaches a PendingIntent that opens either the main
 * screen or the push screen with the message URL. The same id serves as both the notification id
 * and the PendingIntent request code.
 */
package com.lanrovan.android.appcreditloanmanager.sdk.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.lanrovan.android.appcreditloanmanager.R;
import com.lanrovan.android.appcreditloanmanager.activity.LoanMainActivity;
import com.lanrovan.android.appcreditloanmanager.activity.LoanPushActivity;
import com.lanrovan.android.pushsdk.data.NotificationMessage;
import com.lanrovan.lib.common.device.StringSanitizer;

import java.util.HashMap;

public class LoanNotificationHelper {
    /**
     * Shared by all calls and changed only through nextNotifyId.
     */
    private static int notifyIdCounter = 1;

    public static void showNotification(NotificationMessage notificationMessage, final Context applicationContext) {
        int notifyId = LoanNotificationHelper.nextNotifyId();

        int tone;
        // Style 1 uses all defaults, 2 sound, 3 vibration and 4 lights. Any other value sets no
        // defaults.
        switch (notificationMessage.getStyle()) {
            case 1: {
                tone = Notification.DEFAULT_ALL;
                break;
            }
            case 2: {
                tone = Notification.DEFAULT_SOUND;
                break;
            }
            case 3: {
                tone = Notification.DEFAULT_VIBRATE;
                break;
            }
            case 4: {
                tone = Notification.DEFAULT_LIGHTS;
                break;
            }
            default: {
                tone = 0;
                break;
            }
        }

        String text;
        // The title is used when present, and the description only when the title is empty or
        // null. The ticker falls back to a fixed reminder string when both are empty, while the
        // content title is always that fixed string.
        if (TextUtils.isEmpty(notificationMessage.getTitle())) {
            text = notificationMessage.getDescription();
        } else {
            text = notificationMessage.getTitle();
        }
        String ticker = TextUtils.isEmpty(text) ? "信贷超人温馨提示" : text;

        NotificationCompat.Builder notification = new NotificationCompat.Builder(applicationContext)
                .setAutoCancel(true)
                .setDefaults(tone)
                .setTicker(ticker)
                .setContentTitle("信贷超人温馨提示")
                .setContentText(StringSanitizer.sanitize(text))
                .setContentIntent(LoanNotificationHelper.buildPendingIntent(notifyId, applicationContext, notificationMessage))
                .setSmallIcon(R.drawable.icon_notification)
                .setWhen(System.currentTimeMillis());

        // If the notification service is unavailable, the notification is dropped without any
        // error.
        NotificationManager manager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(notifyId, notification.build());
        }
    }

    /**
     * Increments before returning, so starting from 1 the first id is 2. After 999 the next
     * increment gives 1000, which resets to 1, so ids cycle through 1 to 999.
     */
    private static int nextNotifyId() {
        ++notifyIdCounter;
        notifyIdCounter = notifyIdCounter > 999 ? 1 : notifyIdCounter;
        return notifyIdCounter;
    }

    private static PendingIntent buildPendingIntent(int requestCode, Context context, NotificationMessage notificationMessage) {
        Intent intent;
        // A message without a URL opens the main activity with no extras. With a URL, the push
        // activity gets the push id and URL in a "params" map, and the URL again as "from_url".
        if (TextUtils.isEmpty(notificationMessage.getUrl())) {
            intent = new Intent(context, LoanMainActivity.class);
        } else {
            intent = new Intent(context, LoanPushActivity.class);
            HashMap<String, String> params = new HashMap<>();
            params.put("push_id", notificationMessage.getPushUuid());
            params.put("push_url", notificationMessage.getUrl());
            intent.putExtra("params", params);
            intent.putExtra("from_url", notificationMessage.getUrl());
        }
        // Using the notify id as the request code keeps PendingIntents for different ids apart.
        // FLAG_UPDATE_CURRENT makes a reused id replace the older extras.
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
