package com.lanrovan.android.appcreditloanmanager.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.lanrovan.lib.common.sdk.TestHost;

import activationstub.ActivationService;
import stubserver.StubServer;

/**
 * The install is activated once: the activation server records it, the flag is kept, and a later
 * start sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationManagerTest {

    @Test
    public void activatesOnceAndKeepsTheFlag() throws Exception {
        StubServer.start();
        ActivationService.ACTIVATIONS.clear();
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        TestHost.init(RuntimeEnvironment.getApplication());

        ActivationManager.activate();
        long end = System.currentTimeMillis() + 10000;
        while (!AppPreferences.getInstance().getBoolean("Activation", false) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(AppPreferences.getInstance().getBoolean("Activation", false));
        assertEquals(1, ActivationService.ACTIVATIONS.size());
        JSONObject sent = new JSONObject(ActivationService.ACTIVATIONS.get(0));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), sent.getString("packageName"));

        ActivationManager.activate();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ActivationService.ACTIVATIONS.size());
    }
}
