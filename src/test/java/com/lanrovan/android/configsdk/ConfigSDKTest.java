/*
 * Checks the config SDK against the stub server. It fetches the route config when an activity
 * comes to the foreground, caches each version under the project directory, loads the table into
 * NeutronRouter, and reloads the newest cache after a restart. restart and scheduleRouterTask
 * reproduce a process restart: they stop and drop every task in ConfigSDK.tasks, empty the
 * router's table, and reschedule the router's own ScheduleConfig, which is read by reflection.
 * Further tests cover SDK info loading and RemoteRequester's success and error answers.
 */
package com.lanrovan.android.configsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.lanrovan.android.configsdk.cache.ConfigCacheManager;
import com.lanrovan.android.configsdk.sdkinfo.SdkInfoLoader;
import com.lanrovan.android.configsdk.vo.CacheData;
import com.lanrovan.android.configsdk.vo.SDKInfoManage;
import com.lanrovan.android.configsdk.vo.SdkInfo;
import com.lanrovan.android.loginregistersdk.SessionManager;
import com.lanrovan.android.neutron.NeutronConfigManager;
import com.lanrovan.android.neutron.NeutronRouter;
import com.lanrovan.android.neutron.util.CipherUtils;
import com.lanrovan.android.trinityconfig.remote.RemoteRequester;
import com.lanrovan.lib.common.device.FileUtils;
import com.lanrovan.lib.common.device.Md5Utils;
import com.lanrovan.lib.wacvolley.builder.JsonObjectRequestBuilder;
import com.lanrovan.lib.wacvolley.toolbox.WacError;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import rx.functions.Action1;
import stubserver.StubServer;

/**
 * The route config from the config service stand-in (stubs/configservice: version 2 of
 * router_and_rewrite adds the rewrite nt://sdk-user/signin -> nt://sdk-user/login).
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigSDKTest {

    /**
     * Base URL of the config API. The tests append a config name and, where needed, a version
     * query.
     */
    private static final String CONFIG = "https://config.example/client/tongtiao/api/";

    private Application app;

    @Before
    public void setUp() {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** Drops the config schedules and the router's table, as a restart of the process does. */
    private static void restart() {
        // Each task is stopped before the map is cleared, so no old schedule keeps running.
        // Clearing the map lets scheduleTask register the router's task again.
        for (ConfigCacheManager task : ConfigSDK.tasks.values()) {
            task.stop();
        }
        ConfigSDK.tasks.clear();
        // Loading a null config leaves the router without the downloaded rewrite, as the hasTarget
        // check after the restart shows.
        NeutronConfigManager.getInstance().loadConfig(null);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // At most 500 turns of 16 ms looper time plus a 20 ms sleep, about ten seconds of waiting
        // in all.
        for (int i = 0; i < 500; i++) {
            // A frame each turn: a window's pending layout holds the main queue until one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** The router schedules its config task once per process (NeutronRouter.init); this is it again after a restart. */
    private static void scheduleRouterTask() throws Exception {
        // The router keeps its ScheduleConfig in a private field, so it is read by reflection to
        // schedule it again.
        Field field = NeutronRouter.class.getDeclaredField("configManager");
        field.setAccessible(true);
        ConfigSDK.scheduleTask((ScheduleConfig) field.get(NeutronRouter.getInstance()));
    }

    @Test
    public void theRouteConfigIsFetchedCachedByVersionHandedToTheRouterAndKeptAfterARestart() throws Exception {
        // An earlier run cached the shipped table as version 0.
        String shipped = new String(FileUtils.readStream(app.getAssets().open("neutron_router_config.json")));
        // The cache file name is the MD5 of the content followed by "-0". This seeds version 0, so
        // the fetched version becomes 1 and the cache list has two entries.
        FileUtils.writeBytes(shipped.getBytes(), new File(ConfigSDK.getProjectDir("Neutron"), Md5Utils.md5(shipped) + "-0"));

        restart();
        scheduleRouterTask();
        // The shipped table has no target for the signin route.
        assertFalse(NeutronRouter.getInstance().hasTarget("nt://sdk-user/signin"));

        // Coming to the foreground fetches the newer config.
        Robolectric.buildActivity(Activity.class).setup();
        // The cache is written first; the router gets the table on the config's io thread after it.
        await(() -> ConfigSDK.getCacheData("Neutron").id == 1
                && NeutronRouter.getInstance().hasTarget("nt://sdk-user/signin"));
        // The cache now holds two versions, the seeded 0 and the fetched 1.
        assertEquals(2, ConfigSDK.getCacheList("Neutron").size());

        // After a restart the newest cached version is the router's table.
        restart();
        scheduleRouterTask();
        // After the restart, getCacheData returns the newest version, id 1.
        CacheData cached = ConfigSDK.getCacheData("Neutron");
        assertEquals(1, cached.id);
        // Cached data is stored encrypted and must be decrypted with the config key before the
        // signin rule can be found in it.
        assertTrue(CipherUtils.decrypt(cached.getData(), "YOUR_CONFIG_KEY").contains("signin"));
        await(() -> NeutronRouter.getInstance().hasTarget("nt://sdk-user/signin"));
    }

    @Test
    public void sdkInfoComesFromPackageJsonAndSdkConfig() throws Exception {
        final List<SDKInfoManage> infos = new ArrayList<>();
        // The test waits only for the first emitted info.
        SdkInfoLoader.getInstance().loadSdkInfo().subscribe(new Action1<SDKInfoManage>() {
            @Override
            public void call(SDKInfoManage info) {
                infos.add(info);
            }
        });
        await(() -> !infos.isEmpty());
        SDKInfoManage info = infos.get(0);
        assertEquals(1, info.waxList.size());
        assertEquals("credit-sdk-user", info.waxList.get(0).name);
        List<String> mods = new ArrayList<>();
        for (SdkInfo sdk : info.modList) {
            mods.add(sdk.name + "@" + sdk.version);
        }
        // The names are sorted, so the comparison does not depend on the order of modList.
        Collections.sort(mods);
        assertEquals("[sdk-ccm-loginregister@2.0.20, sdk-ccm-request-sdk@1.0.3-SNAPSHOT, sdk-message@4.1.0, sdk-share@3.4.3, sdk-user@2.0.15]", mods.toString());
        assertEquals("android", info.params.os);
        // The account is the app's (LoanLoginProvider: the session's user).
        assertEquals(SessionManager.getInstance().getUserInfo().getUid(), info.params.uid);
        assertEquals("0", info.params.candleTaskID);

        // The current SDK is looked up in the wax list, then in the others.
        ConfigSDK.updateCurrentSdk("credit-sdk-user");
        // updateCurrentSdk completes asynchronously, so each check waits. An unknown name leaves
        // the current SDK null.
        await(() -> ConfigSDK.getCurrentSdk() != null);
        assertEquals("2.0.20", ConfigSDK.getCurrentSdk().version);
        ConfigSDK.updateCurrentSdk("sdk-user");
        await(() -> "2.0.15".equals(ConfigSDK.getCurrentSdk().version));
        ConfigSDK.updateCurrentSdk("sdk-none");
        await(() -> ConfigSDK.getCurrentSdk() == null);
    }

    @Test
    public void remoteRequesterFetchesAConfigOrFails() throws Exception {
        final List<Object> answers = new ArrayList<>();
        Action1<Object> onNext = new Action1<Object>() {
            @Override
            public void call(Object o) {
                answers.add(o);
            }
        };
        Action1<Throwable> onError = new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                answers.add(e);
            }
        };
        // The answer for version=1 is an encrypted string. Decrypted, it holds 40 routes and no
        // rewrite rules.
        new RemoteRequester().request(new JSONObject(), CONFIG + "router_and_rewrite?version=1").subscribe(onNext, onError);
        await(() -> !answers.isEmpty());
        // The answer is removed from the list, so the error check below reads index 0 from an
        // empty start.
        JSONObject table = new JSONObject(CipherUtils.decrypt((String) answers.remove(0), "YOUR_CONFIG_KEY"));
        assertEquals(40, table.getJSONArray("router").length());
        assertEquals(0, table.getJSONArray("rewrite").length());

        // An unknown config name fails with a WacError that wraps a BusinessError with code 1.
        new RemoteRequester().request(new JSONObject(), CONFIG + "nothing").subscribe(onNext, onError);
        await(() -> !answers.isEmpty());
        WacError error = (WacError) answers.get(0);
        assertEquals(1, ((JsonObjectRequestBuilder.BusinessError) error.getVolleyError()).getCode());
    }
}
