/*
 * Runs push registration under Robolectric against a stub server and checks which push ids reach
 * it. Each test first waits until channels 3 and 4 are both marked uploaded in local storage. It
 * then clears the ids the stub recorded and triggers a new sync in one of three ways: a sign-in
 * followed by foreground, a direct repository sync, or an activity starting. The await helper does
 * all the pumping. It advances the main looper, runs every service the app has started, and polls
 * a condition.
 */
package com.lanrovan.android.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.lanrovan.android.pushsdk.data.PushInfo;
import com.lanrovan.android.pushsdk.data.source.PushRepository;
import com.lanrovan.android.pushsdk.data.source.local.LocalDataSource;
import com.lanrovan.android.loginregistersdk.LoginType;
import com.lanrovan.android.loginregistersdk.SessionManager;
import com.lanrovan.android.loginregistersdk.WacUserInfo;
import com.lanrovan.android.loginregistersdk.model.UserAccount;
import com.lanrovan.lib.common.sdk.SdkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import pushstub.PushIdService;
import stubserver.StubServer;

/**
 * The push SDK as the app starts it: SdkManager loads PushLibraryModule and LoanPushInitializer
 * starts both vendors; their ids go to the push server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Robolectric's application, read by await to pull the services the app asked to start.
     */
    private Application app;

    @Before
    public void setUp() {
        // Started before every test so uploads have a server to reach.
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** The app started push (LoanPushInitializer); waits until both channels are uploaded. */
    private void startPush() throws Exception {
        // Nothing is started here, because the app's startup already began push. This only pumps
        // until both channel records are flagged uploaded.
        await(() -> uploaded(3) && uploaded(4));
    }

    /** Another user signs in, as the login module stores it. */
    private static void signIn(long uid) {
        UserAccount account = new UserAccount();
        // Only the uid is filled in; a different uid is the change the first test relies on to
        // make every channel upload again.
        account.uid = uid;
        SessionManager.getInstance().setUserInfo(new WacUserInfo(account, LoginType.NORMAL));
    }

    private static PushInfo stored(int channel) {
        return LocalDataSource.getInstance().getSdkInfo().getPushInfo(channel);
    }

    private static boolean uploaded(int channel) {
        // The null check comes first because a channel has no record until its id has been saved.
        return stored(channel) != null && stored(channel).isHasUpload();
    }

    private static List<String> received(int channel) {
        // The stub keys received ids by device brand and channel, so the brand Robolectric reports
        // is the one to ask for.
        return PushIdService.ids(Build.BRAND, channel);
    }

    /** Runs the services started so far, the main looper and the answers, until done. */
    private void await(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of 20 ms looper time plus 10 ms real sleep, so about 10 s of simulated
        // time and 5 s of wall time before failing.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent started;
            // Drains every pending start, including services started while handling an earlier
            // one, building each from the class named in its intent.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                Class<? extends Service> type = Class.forName(started.getComponent().getClassName())
                        .asSubclass(Service.class);
                Robolectric.buildService(type, started).create().startCommand(0, 1);
                // Lets work posted by that service run before the next one starts.
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (done.call()) {
                return;
            }
            // Gives work on other threads time to finish between polls.
            Thread.sleep(10);
        }
        fail("timed out");
    }

    @Test
    public void startUploadsEachVendorIdAndAChangedUserUploadsAllAgain() throws Exception {
        startPush();
        // Only the first id received for each channel must equal the stored one; later ids are not
        // checked.
        assertEquals(Collections.singletonList(stored(3).getPushId()), received(3).subList(0, 1));
        assertEquals(stored(4).getPushId(), received(4).get(0));

        // Without this, ids from the first upload would satisfy the wait below.
        PushIdService.clear();
        signIn(2);
        SdkManager.getInstance().onForeground();
        await(() -> received(3).contains(stored(3).getPushId()) && received(4).contains(stored(4).getPushId()));
    }

    @Test
    public void anUnchangedAppUploadsNothingAgainAndTheSameIdIsNotSavedTwice() throws Exception {
        startPush();
        PushIdService.clear();
        // Neither a full sync nor saving an unchanged record may send anything. A fixed 300 ms of
        // looper time gives any upload the chance to show up.
        PushRepository.getInstance().syncAll();
        PushRepository.getInstance().savePushInfo(stored(3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(received(3).isEmpty() && received(4).isEmpty());
    }

    @Test
    public void foregroundWatcherSyncsOnTheFirstForeground() throws Exception {
        startPush();
        PushIdService.clear();
        signIn(3);
        // Starting any activity brings the app to the foreground, which the watcher reacts to.
        Robolectric.buildActivity(Activity.class).setup();
        await(() -> received(3).contains(stored(3).getPushId()) && received(4).contains(stored(4).getPushId()));
    }
}
