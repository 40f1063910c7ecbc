package com.lanrovan.android.neutron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.lanrovan.android.neutron.bundle.BundleFactory;
import com.lanrovan.android.neutron.bundle.NeutronBundle;
import com.lanrovan.android.neutron.bundle.NeutronCallBack;
import com.lanrovan.android.neutron.bundle.NeutronError;
import com.lanrovan.android.neutron.exception.NeutronException;
import com.lanrovan.android.neutronbridge.BridgeCallback;
import com.lanrovan.android.neutronbridge.NeutronBridge;
import com.lanrovan.lib.common.sdk.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;

import configservice.ConfigService;

/**
 * The router with the shipped route table (asset) and proxies registered in the program's
 * registry (ProxyRegistry's proxyMap, which NeutronManages fills) under the table's target codes.
 */
@RunWith(RobolectricTestRunner.class)
public class NeutronRouterTest {

    static final String USER_INFO = "sdk-user_getuserinfo_1486974195119_1";
    static final String SHOW_MESSAGES = "sdk-message_showmessages_1478176388363_1";

    /** Records what reaches a caller's NeutronCallBack or BridgeCallback. */
    static class Answer implements NeutronCallBack<Object>, BridgeCallback<Object> {
        Object done;
        Error error;

        @Override public void onDone(Object o) { done = o; }
        @Override public void onSuccess(Object o) { done = o; }
        @Override public void onError(Error e) { error = e; }

        int code() { return ((NeutronError) error).getCode(); }
    }

    /** Answers with the query parameter "who" and the bundle's JSON. */
    static final NeutronProxy ECHO = new NeutronProxy() {
        @Override
        public Object execute(NeutronBundle bundle) {
            bundle.getCallBack().onDone(bundle.getParams().get("who") + " " + bundle.getParams().getJson());
            return null;
        }
    };

    private Activity activity;

    @Before
    public void setUp() {
        TestHost.init(RuntimeEnvironment.getApplication());
        NeutronConfigManager.getInstance().cachedConfig = null;
        register(USER_INFO, ECHO);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Registers a proxy the way NeutronManages does: in the registry's map, by target code. */
    static void register(String targetCode, NeutronProxy proxy) {
        ProxyRegistry registry = ProxyRegistry.getInstance();
        try {
            registry.getProxy("nt://none/none");
        } catch (NeutronException ignored) {
            // the lookup loads the program's map
        }
        if (registry.proxyMap == null) {
            registry.proxyMap = new HashMap<>();
        }
        registry.proxyMap.put(targetCode, proxy);
    }

    /** Hands the router a route table in the config service's format. */
    static void loadTable(String json) {
        NeutronConfigManager.getInstance().loadConfig(ConfigService.encrypt(json));
    }

    @Test
    public void openReachesTheServiceOfItsTargetAndTheAnswerComesBack() {
        Answer answer = new Answer();
        NeutronRouter.getInstance().open("nt://sdk-user/getuserinfo?who=me", null, answer);
        assertEquals("me {\"who\":\"me\"}", answer.done);

        answer = new Answer();
        NeutronRouter.getInstance().open("nt://sdk-user/getuserinfo?who=me", "{\"a\":1}", answer);
        assertEquals("me {\"a\":1}", answer.done);
    }

    @Test
    public void noRouteBadSchemeAndMissingTargetGiveTheirCodes() {
        Answer noRoute = new Answer();
        NeutronRouter.getInstance().open("nt://sdk-none/nothing", null, noRoute);
        assertEquals(404, noRoute.code());

        Answer badScheme = new Answer();
        NeutronRouter.getInstance().open("https://www.example/a", null, badScheme);
        assertEquals(400, badScheme.code());
        Answer empty = new Answer();
        NeutronRouter.getInstance().open("", null, empty);
        assertEquals(400, empty.code());

        loadTable("[{\"source\":\"nt://sdk-new/thing\",\"target\":\"sdk-new_thing_1_1\",\"type\":\"native\"}]");
        Answer notImplemented = new Answer();
        NeutronBundle bundle = BundleFactory.getInstance().createBundle("nt://sdk-new/thing");
        bundle.setCallBack(notImplemented);
        assertFalse(NeutronRouter.getInstance().dispatch(bundle));
        assertEquals(404, notImplemented.code());
    }

    @Test
    public void rewriteRulesChangeTheLinkBeforeLookup() {
        loadTable("{\"router\":[{\"source\":\"nt://sdk-user/getuserinfo\",\"target\":\"" + USER_INFO
                + "\",\"type\":\"native\"},{\"source\":\"nt://sdk-user/page\",\"target\":\"https://www.example/p\",\"type\":\"h5\"}],"
                + "\"rewrite\":[{\"reg\":\"^nt://sdk-user/userinfo\",\"replace\":\"nt://sdk-user/getuserinfo\"},"
                + "{\"reg\":\"^nt://old/\",\"replace\":\"nt://sdk-user/\"}]}");
        NeutronRouter router = NeutronRouter.getInstance();
        assertTrue(router.hasTarget("nt://sdk-user/userinfo?who=me"));
        assertTrue(router.hasTarget("nt://old/page"));
        assertFalse(router.hasTarget("nt://sdk-user/nothing"));

        Answer answer = new Answer();
        router.open("nt://sdk-user/userinfo?who=me", null, answer);
        assertEquals("me {\"who\":\"me\"}", answer.done);

        // A callback registered for the route type gets the rewritten bundle, whose base URL
        // names the route's target.
        final String[] opened = new String[1];
        router.registerCallback("h5", new NeutronCallback() {
            @Override
            public void onInvoke(NeutronBundle bundle) {
                opened[0] = NeutronRouter.getInstance().getTargetCode(bundle.getBaseUrl());
            }
        });
        router.open("nt://old/page?x=1");
        assertEquals("https://www.example/p", opened[0]);
        assertNull(router.getTargetCode("nt://old/page"));
    }

    @Test
    public void aServiceIntentStartsForAResultThatComesBack() {
        final Intent screen = new Intent(activity, Activity.class);
        register(SHOW_MESSAGES, new NeutronProxy() {
            @Override
            public Object execute(NeutronBundle bundle) {
                return screen;
            }
        });
        ShadowActivity shadow = shadowOf(activity);

        Answer ok = new Answer();
        dispatchWith(ok, 0);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(screen.getComponent(), started.intent.getComponent());
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("k", "v"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("v", ((Bundle) ok.done).getString("k"));

        Answer failed = new Answer();
        dispatchWith(failed, 0);
        started = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(started.intent, -100, new Intent().putExtra("NB_CODE", 1001).putExtra("NB_MESSAGE", "no"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(failed.done);
        assertEquals(1001, failed.code());
        assertEquals("no", failed.error.getMessage());

        // A request code of its own is a plain startActivityForResult.
        dispatchWith(new Answer(), 7);
        assertEquals(7, shadow.getNextStartedActivityForResult().requestCode);
    }

    private void dispatchWith(Answer answer, int requestCode) {
        NeutronBundle bundle = BundleFactory.getInstance().createBundle("nt://sdk-message/showmessages");
        bundle.setActivity(activity);
        bundle.putRequestCode(requestCode);
        bundle.setCallBack(answer);
        NeutronRouter.getInstance().dispatch2(bundle);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bridgeInvokeTakesQueryParametersOrJson() {
        Answer query = new Answer();
        assertTrue(NeutronBridge.invoke("nt://sdk-user/getuserinfo?who=me&who=you&n=1", null, activity, query));
        assertEquals("me {\"who\":[\"me\",\"you\"],\"n\":\"1\"}", query.done);

        Answer json = new Answer();
        NeutronBridge.invoke("nt://sdk-user/getuserinfo", "{\"who\":\"js\"}", activity, json);
        assertEquals("null {\"who\":\"js\"}", json.done);

        Answer missing = new Answer();
        NeutronBridge.invoke("nt://sdk-none/nothing", null, activity, missing);
        assertEquals(404, missing.code());
    }
}
