/*
 * Checks that SensorsTracker events are posted to the receiver URL with the skl_ properties added
 * to every event, and that the lifecycle tracker reports app start and end. MonitorHarness
 * prepares the tracker before each test and captures request bodies, which awaitEvent matches by
 * event name.
 */
package com.lanrovan.android.skyline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanrovan.android.monitorsdk.MonitorHarness;
import com.lanrovan.lib.common.sdk.SdkManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 8: tracked events reach the SensorsData receiver with the skl_ properties; app start and end. */
@RunWith(RobolectricTestRunner.class)
public class SensorsTrackerTest {

    /** The app's event server outside debug builds (LoanApplication.initSensorData). */
    private static final String RECEIVER = "sensordata.example/segmentation/";

    /**
     * A named activity, so the start event's screen name can be compared with its canonical class
     * name.
     */
    public static class ShopActivity extends Activity {
    }

    @Before
    public void setUp() {
        // the app's start set the tracker up (EventTracker.init)
        MonitorHarness.prepare();
    }

    /**
     * Waits up to 10000 ms for a body sent to the receiver that contains the event name. It parses
     * the text after the first newline; with no newline, indexOf gives -1 and the whole body is
     * parsed.
     */
    private static JSONObject awaitEvent(String event) throws Exception {
        String body = MonitorHarness.awaitReceived(RECEIVER, "\"event\":\"" + event + "\"", 10000);
        assertNotNull(event + " sent", body);
        return new JSONObject(body.substring(body.indexOf('\n') + 1));
    }

    @Test
    public void eventsCarryTheCommonProperties() throws Exception {
        // uid 42 comes back twice: as the string login id and as the numeric uid.
        MonitorHarness.signIn(42, "token-42");
        SensorsTracker.track("applyClick");
        JSONObject properties = awaitEvent("applyClick").getJSONObject("properties");
        assertEquals(SdkManager.getInstance().getDeviceId(), properties.getString("skl_device_id"));
        assertEquals("42", properties.getString("skl_login_id"));
        assertEquals(42, properties.getLong("skl_uid"));
        assertEquals(MonitorHarness.app.getPackageName(), properties.getString("skl_app_name"));
        // The library detail starts with the calling test class, "##" and this method's name.
        assertTrue(properties.getString("$lib_detail").startsWith(SensorsTrackerTest.class.getName() + "##eventsCarryTheCommonProperties"));

        JSONObject extra = new JSONObject().put("amount", 500);
        SensorsTracker.trackEvent("loanApply", extra);
        assertEquals(500, awaitEvent("loanApply").getJSONObject("properties").getInt("amount"));

        // The third argument may be null.
        SensorsTracker.trackPageView("Home", "Loans", null);
        JSONObject page = awaitEvent("$AppViewScreen").getJSONObject("properties");
        assertEquals("Home", page.getString("$screen_name"));
        assertEquals("Loans", page.getString("$title"));
    }

    @Test
    public void lifecycleTrackerSendsAppStartAndEnd() throws Exception {
        ActivityController<ShopActivity> shop = Robolectric.buildActivity(ShopActivity.class).setup();
        JSONObject start = awaitEvent("$AppStart").getJSONObject("properties");
        // The first activity start counts as a fresh start, not a return from background.
        assertFalse(start.getBoolean("$resume_from_background"));
        assertEquals(ShopActivity.class.getCanonicalName(), start.getString("$screen_name"));

        // Pausing and stopping the only activity sends the app-end event.
        shop.pause().stop();
        assertNotNull(awaitEvent("$AppEnd"));
    }
}
