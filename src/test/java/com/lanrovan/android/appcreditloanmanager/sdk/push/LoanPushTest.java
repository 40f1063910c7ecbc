/*
 * Drives the push flow the app sets up at start: a GeTui or MiPush pass-through message becomes
 * one notification, and its content intent opens the linked page or the home screen. Robolectric
 * does not run started services by itself, so await builds and starts each queued service, idling
 * the main looper after each, until a condition holds. setUp waits for both vendors' push info
 * before any test sends a message.
 */
package com.lanrovan.android.appcreditloanmanager.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.android.lanrovan.webview.app.WacWebViewFragment;
import com.igexin.sdk.PushService;
import com.lanrovan.android.appcreditloanmanager.R;
import com.lanrovan.android.appcreditloanmanager.activity.LoanMainActivity;
import com.lanrovan.android.appcreditloanmanager.activity.LoanPushActivity;
import com.lanrovan.android.pushsdk.data.source.local.LocalDataSource;
import com.lanrovan.android.pushsdk.service.GeTuiPushService;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Push as the app starts it (LoanPushInitializer): a vendor's pass-through message reaches
 * "lanrovan://handleNotification", which LoanNotificationHelper shows; a tap opens its link.
 */
@RunWith(RobolectricTestRunner.class)
public class LoanPushTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // Both vendors have handed their client ids, so both are running.
        await(() -> LocalDataSource.getInstance().getSdkInfo().getPushInfo(3) != null
                && LocalDataSource.getInstance().getSdkInfo().getPushInfo(4) != null);
    }

    /** Runs the services started so far and the main looper until done. */
    private void await(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds, each moving the clock 20 ms and sleeping 10 ms: 10 s of clock time and
        // at least 5 s of wall time before the test fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent started;
            // Drains every service started so far, including ones started by a service just run.
            // Each is built from its component class and given one start command with startId 1.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                Robolectric.buildService(Class.forName(started.getComponent().getClassName())
                        .asSubclass(Service.class), started).create().startCommand(0, 1);
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /**
     * Every notification posted so far, as the NotificationManager shadow recorded them.
     */
    private List<Notification> shown() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Starts GeTuiPushService the way a GeTui pass-through arrives: the payload as UTF-8 bytes, a
     * fixed task id, and the payload itself as the message id, so each payload gets its own id.
     */
    private void geTui(String payload) {
        app.startService(new Intent(app, GeTuiPushService.class)
                .putExtra(PushService.EXTRA_PAYLOAD, payload.getBytes(StandardCharsets.UTF_8))
                .putExtra(PushService.EXTRA_TASK_ID, "t").putExtra(PushService.EXTRA_MESSAGE_ID, payload));
    }

    @Test
    public void passThroughBecomesANotificationAndItsTapOpensTheLinkInTheWebScreen() throws Exception {
        // A payload that is not JSON goes first; only one notification appearing afterwards shows
        // it produced nothing and did not stop the valid one.
        geTui("not json");
        geTui("{\"title\":\"Bill due\",\"description\":\"Pay by Friday\",\"url\":\"https://credit.example/bill\","
                + "\"custom_content\":{\"newsId\":\"n-7\"}}");
        await(() -> !shown().isEmpty());
        assertEquals(1, shown().size());
        Notification notification = shown().get(0);
        // The message's title is expected as the notification's content text.
        assertEquals("Bill due", shadowOf(notification).getContentText());

        // The intent saved in the content PendingIntent is read without sending it, and the
        // activity is built from it directly.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LoanPushActivity.class.getName(), tap.getComponent().getClassName());
        LoanPushActivity screen = Robolectric.buildActivity(LoanPushActivity.class, tap).setup().get();
        Fragment web = screen.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(web instanceof WacWebViewFragment);
        // The url field reaches the web fragment as from_url.
        assertEquals("https://credit.example/bill", web.getArguments().getString("from_url"));
    }

    @Test
    public void miPushMessageWithoutLinkShowsItsTextAndOpensTheHomeScreen() throws Exception {
        // MiPush messages arrive as broadcasts. The malformed one shows nothing; the one with only
        // a description shows that text, and its tap goes to LoanMainActivity.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .putExtra(PushMessageReceiver.EXTRA_CONTENT, "{broken"));
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .putExtra(PushMessageReceiver.EXTRA_CONTENT, "{\"description\":\"Welcome\"}"));
        await(() -> !shown().isEmpty());
        assertEquals(1, shown().size());
        assertEquals("Welcome", shadowOf(shown().get(0)).getContentText());
        Intent tap = shadowOf(shown().get(0).contentIntent).getSavedIntent();
        assertEquals(LoanMainActivity.class.getName(), tap.getComponent().getClassName());
    }
}
