/*
 * Robolectric tests of the SDK manager singleton. The first test checks that the application's
 * start has already given the manager its context, a LoanLoginProvider as extractor and a
 * RefreshTokenHandler as updater. It then checks that loadSdks builds modules from factory
 * classes, runs init then start on them, and passes foreground and background events on. The
 * second test reads the signed-in state through the extractor's differently named accessors. All
 * modules created by RecordingFactory write to the one static calls list, and the first test
 * clears it so the list's order can be asserted.
 */
package com.lanrovan.lib.common.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanrovan.android.appcreditloanmanager.sdk.LoanLoginProvider;
import com.lanrovan.android.appcreditloanmanager.sdk.RefreshTokenHandler;
import com.lanrovan.android.loginregistersdk.SessionManager;
import com.lanrovan.android.monitorsdk.MonitorHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {

    /**
     * Holds the module callbacks in the order they ran. It is static because loadSdks receives
     * factory classes rather than instances, so the modules it creates have no other place to
     * report to.
     */
    static final List<String> calls = new ArrayList<>();

    /**
     * Builds a module that logs each callback. The init entry records whether the context and
     * updater were non-null and the uid the extractor reports; after signing in user 42 it reads
     * 'init true 42 true'.
     */
    public static class RecordingFactory implements ModuleFactory {
        @Override
        public SdkModule createModule() {
            return new SdkModule() {
                @Override public void onForeground() { calls.add("foreground"); }
                @Override public void onBackground() { calls.add("background"); }
                @Override
                public void init(Application context, AppInfoProvider extractor, TokenErrorHandler updater) {
                    calls.add("init " + (context != null) + " " + extractor.getUid() + " " + (updater != null));
                }
                @Override public void start(Application context) { calls.add("start"); }
            };
        }
    }

    /**
     * A factory whose createModule always throws, used to show that a failing factory does not
     * stop the factories after it.
     */
    public static class BrokenFactory implements ModuleFactory {
        @Override
        public SdkModule createModule() {
            throw new IllegalStateException("broken");
        }
    }

    @Test
    public void loadSdksInitsAndStartsEachModuleAndFansOutLoginCalls() {
        calls.clear();
        // the app's start: SdkManager.init with its provider and updater, then its own modules
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, SdkManager.getInstance().getContext());
        assertTrue(SdkManager.getInstance().getExtractor() instanceof LoanLoginProvider);
        assertTrue(SdkManager.getInstance().getUpdater() instanceof RefreshTokenHandler);

        // Signing in first means the extractor already reports uid 42 when the module's init runs.
        MonitorHarness.signIn(42, "token-42");
        // The broken factory comes first in the list. The expected calls show it is skipped, and
        // the recording module still gets init and then start, in that order.
        SdkManager.getInstance().loadSdks(Arrays.asList(BrokenFactory.class, RecordingFactory.class));
        assertEquals(Arrays.asList("init true 42 true", "start"), calls);

        // The manager passes onForeground to the loaded module, so 'foreground' is recorded before
        // logout adds 'background'.
        SdkManager.getInstance().onForeground();
        // logging out tells every module the app went to the background
        SessionManager.getInstance().logout();
        assertEquals(Arrays.asList("init true 42 true", "start", "foreground", "background"), calls);
    }

    @Test
    public void extractorNamesReadTheProvidersValues() {
        RuntimeEnvironment.getApplication();
        AppInfoProvider extractor = SdkManager.getInstance().getExtractor();
        // No user has signed in yet in this test, so both checks are false before signIn.
        assertFalse(extractor.isLoggedIn());
        assertFalse(extractor.hasToken());
        MonitorHarness.signIn(42, "token-42");
        // isLogin, getAccessToken, getToken and getUserId each reflect the single signIn call, so
        // the different names read the same provider state.
        assertTrue(extractor.isLogin());
        assertEquals("token-42", extractor.getAccessToken());
        assertEquals("token-42", extractor.getToken());
        assertEquals(42L, extractor.getUserId());
        // the test build is not debuggable
        assertFalse(extractor.isDebugMode());
        assertFalse(extractor.isTestEnvironment());
    }
}
