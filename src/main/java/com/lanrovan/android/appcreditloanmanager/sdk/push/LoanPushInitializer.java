/*
 * Sets up push delivery with a push config enabling Getui and app credentials. It then registers
 * two LinkRouter processors, one that shows incoming NotificationMessage data as a notification
 * and one that does nothing.
 */
package com.lanrovan.android.appcreditloanmanager.sdk.push;

import android.content.Context;

import com.lanrovan.android.pushsdk.PushConfig;
import com.lanrovan.android.pushsdk.PushInitializer;
import com.lanrovan.android.pushsdk.data.NotificationMessage;
import com.lanrovan.lib.link.LinkProcessor;
import com.lanrovan.lib.link.LinkRouter;
import com.lanrovan.lib.link.result.Outcome;

public class LoanPushInitializer {
    /**
     * Push is initialized before the link processors are registered.
     */
    public static void initPush() {
        PushConfig config = new PushConfig.Builder().enableGetui().setAppCredentials("YOUR_XIAOMI_APP_ID",
                "YOUR_XIAOMI_APP_KEY").build();

        PushInitializer.init(config);

        LinkRouter.register(new LinkProcessor() {
            @Override
            public Outcome handle(Context context, String link, Object data) {
                // Only NotificationMessage data is shown; null or other data is ignored. The
                // processor returns a null Outcome in every case.
                if (data != null && data instanceof NotificationMessage) {
                    LoanNotificationHelper.showNotification((NotificationMessage) data, context);
                }
                return null;
            }
        }, "handleNotification", "lanrovan");

        // Returns null without acting on the message.
        LinkRouter.register(new LinkProcessor() {
            @Override
            public Outcome handle(Context context, String s, Object o) {
                return null;
            }
        }, "miNotificationMessageArrived", "lanrovan");
    }

}
