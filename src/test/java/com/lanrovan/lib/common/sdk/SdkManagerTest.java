package com.lanrovan.lib.common.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {

    static final List<String> calls = new ArrayList<>();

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

    public static class BrokenFactory implements ModuleFactory {
        @Override
        public SdkModule createModule() {
            throw new IllegalStateException("broken");
        }
    }

    @Test
    public void loadSdksInitsAndStartsEachModuleAndFansOutLoginCalls() {
        calls.clear();
        Application app = RuntimeEnvironment.getApplication();
        TestHost host = TestHost.init(app);

        SdkManager.getInstance().loadSdks(Arrays.asList(BrokenFactory.class, RecordingFactory.class));
        assertEquals(Arrays.asList("init true 42 true", "start"), calls);

        SdkManager.getInstance().onForeground();
        SdkManager.getInstance().onBackground();
        assertEquals(Arrays.asList("init true 42 true", "start", "foreground", "background"), calls);
        assertSame(app, SdkManager.getInstance().getContext());
        assertSame(host, SdkManager.getInstance().getUpdater());
    }

    @Test
    public void extractorNamesReadTheProvidersValues() {
        TestHost host = TestHost.init(RuntimeEnvironment.getApplication());
        AppInfoProvider extractor = SdkManager.getInstance().getExtractor();
        assertFalse(extractor.isLoggedIn());
        assertFalse(extractor.hasToken());
        host.loggedIn = true;
        assertTrue(extractor.isLogin());
        assertEquals("access-token", extractor.getAccessToken());
        assertEquals("access-token", extractor.getToken());
        assertEquals(42L, extractor.getUserId());
        assertTrue(extractor.isDebugMode());
        assertTrue(extractor.isTestEnvironment());
    }

    @Test
    public void lookupFailuresGoToTheUpdater() {
        TestHost host = TestHost.init(RuntimeEnvironment.getApplication());
        // The test app has no PLATFORM meta-data, so the lookup fails and is reported.
        assertEquals(0, SdkManager.getInstance().getVersionCode());
        assertEquals(Arrays.asList("error NullPointerException"), host.reports);
    }
}
