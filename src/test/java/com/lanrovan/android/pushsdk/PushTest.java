package com.lanrovan.android.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.igexin.sdk.PushService;
import com.lanrovan.android.pushsdk.data.NotificationMessage;
import com.lanrovan.android.pushsdk.data.PushInfo;
import com.lanrovan.android.pushsdk.data.source.PushRepository;
import com.lanrovan.android.pushsdk.data.source.local.LocalDataSource;
import com.lanrovan.android.pushsdk.service.GeTuiPushService;
import com.lanrovan.lib.common.sdk.AppInfoProvider;
import com.lanrovan.lib.common.sdk.SdkManager;
import com.lanrovan.lib.link.LinkProcessor;
import com.lanrovan.lib.link.LinkRouter;
import com.lanrovan.lib.link.result.Outcome;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import pushstub.PushIdService;
import stubserver.StubServer;

/**
 * The push SDK as the app starts it: SdkManager loads PushLibraryModule and PushInitializer
 * starts both vendors; their ids go to the push server stand-in, their pass-through messages to
 * the link "lanrovan://handleNotification".
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static final String PAYLOAD = "{\"title\":\"Bill due\",\"description\":\"Pay by Friday\","
            + "\"url\":\"https://credit.example/bill\",\"notification_basic_style\":2,"
            + "\"custom_content\":{\"newsId\":\"n-7\"}}";

    /** The host app's facts; the user id is what getUserId gives. */
    static class Host implements AppInfoProvider {
        long userId = 1;
        @Override public boolean isDebug() { return true; }
        @Override public long getTimestamp() { return userId; }
        @Override public String getChannel() { return "test"; }
        @Override public String getVersion() { return "token"; }
        @Override public String getDeviceId() { return "device"; }
        @Override public boolean isTestMode() { return true; }
        @Override public String getBaseUrl() { return "http://push-test.example/"; }
    }

    private final List<NotificationMessage> notified = new ArrayList<>();
    private Application app;
    private Host host;

    @Before
    public void setUp() {
        StubServer.start();
        PushIdService.clear();
        app = RuntimeEnvironment.getApplication();
        host = new Host();
        SdkManager.getInstance().init(app, host, null);
        SdkManager.getInstance().loadSdks(Collections.singletonList(PushLibraryModule.class));
        LinkRouter.register(new LinkProcessor() {
            @Override
            public Outcome handle(Context context, String link, Object data) {
                notified.add((NotificationMessage) data);
                return null;
            }
        }, "handleNotification", "lanrovan");
    }

    /** Starts push as LoanPushInitializer does and waits until both channels are uploaded. */
    private void startPush() throws Exception {
        PushInitializer.init(new PushConfig.Builder().enableGetui()
                .setAppCredentials("YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY").build());
        await(() -> uploaded(3) && uploaded(4));
    }

    private static PushInfo stored(int channel) {
        return LocalDataSource.getInstance().getSdkInfo().getPushInfo(channel);
    }

    private static boolean uploaded(int channel) {
        return stored(channel) != null && stored(channel).isHasUpload();
    }

    private static List<String> received(int channel) {
        return PushIdService.ids(Build.BRAND, channel);
    }

    /** Runs the services started so far, the main looper and the answers, until done. */
    private void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                Class<? extends Service> type = Class.forName(started.getComponent().getClassName())
                        .asSubclass(Service.class);
                Robolectric.buildService(type, started).create().startCommand(0, 1);
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    @Test
    public void startUploadsEachVendorIdAndAChangedUserUploadsAllAgain() throws Exception {
        startPush();
        assertEquals(Collections.singletonList(stored(3).getPushId()), received(3).subList(0, 1));
        assertEquals(stored(4).getPushId(), received(4).get(0));

        PushIdService.clear();
        host.userId = 2;
        SdkManager.getInstance().onForeground();
        await(() -> received(3).contains(stored(3).getPushId()) && received(4).contains(stored(4).getPushId()));
    }

    @Test
    public void anUnchangedAppUploadsNothingAgainAndTheSameIdIsNotSavedTwice() throws Exception {
        startPush();
        PushIdService.clear();
        PushRepository.getInstance().syncAll();
        PushRepository.getInstance().savePushInfo(stored(3));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received(3).isEmpty() && received(4).isEmpty());
    }

    @Test
    public void foregroundWatcherSyncsOnTheFirstForeground() throws Exception {
        startPush();
        PushIdService.clear();
        host.userId = 3;
        Robolectric.buildActivity(Activity.class).setup();
        await(() -> received(3).contains(stored(3).getPushId()) && received(4).contains(stored(4).getPushId()));
    }

    @Test
    public void geTuiPassThroughBecomesANotificationLinkAndBadPayloadIsDropped() throws Exception {
        startPush();
        app.startService(new Intent(app, GeTuiPushService.class)
                .putExtra(PushService.EXTRA_PAYLOAD, "not json".getBytes(StandardCharsets.UTF_8))
                .putExtra(PushService.EXTRA_TASK_ID, "t1").putExtra(PushService.EXTRA_MESSAGE_ID, "m1"));
        app.startService(new Intent(app, GeTuiPushService.class)
                .putExtra(PushService.EXTRA_PAYLOAD, PAYLOAD.getBytes(StandardCharsets.UTF_8))
                .putExtra(PushService.EXTRA_TASK_ID, "t2").putExtra(PushService.EXTRA_MESSAGE_ID, "m2"));
        await(() -> !notified.isEmpty());
        assertEquals(1, notified.size());
        assertMessage(notified.get(0));
    }

    @Test
    public void miPushPassThroughBecomesANotificationLinkAndBadPayloadIsDropped() throws Exception {
        startPush();
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .putExtra(PushMessageReceiver.EXTRA_CONTENT, "{broken"));
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .putExtra(PushMessageReceiver.EXTRA_CONTENT, PAYLOAD));
        await(() -> !notified.isEmpty());
        assertEquals(1, notified.size());
        assertMessage(notified.get(0));
    }

    private static void assertMessage(NotificationMessage message) {
        assertEquals("Bill due", message.getTitle());
        assertEquals("Pay by Friday", message.getDescription());
        assertEquals("https://credit.example/bill", message.getUrl());
        assertEquals("n-7", message.getPushUuid());
        assertEquals(2, message.getStyle());
    }
}
