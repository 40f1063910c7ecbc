/*
 * Checks that Point.logEvent and EventTracker's page tracking reach each analytics endpoint and
 * the local action log, by reading what the stub servers recorded. umeng(), skyline() and
 * lotuseed() each turn one endpoint's recorded requests into something to search: event ids,
 * events by name, or one joined string. await() polls them because the uploads arrive
 * asynchronously. setUp prepares the monitor harness and clears AnalyticsServers before each test,
 * so counts from those requests cover only the current test's events.
 */
package com.jalvotra.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.jalvotra.point.event.LotuseedEventTracker;
import com.jalvotra.point.event.UmengEventTracker;
import com.jalvotra.point.state.SwitchState;
import com.jalvotra.point.tracking.EventTracker;
import com.jalvotra.point.tracking.KeyMethod;
import com.jalvotra.point.tracking.TrackingKey;
import com.lanrovan.android.loginregistersdk.SessionManager;
import com.lanrovan.android.monitorsdk.MonitorHarness;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import analyticsstub.AnalyticsServers;
import stubserver.MonitorServers;

/**
 * Point.logEvent and the page tracking, with the SDKs as the app's start set them up (SdkManager
 * with the app's AppInfoProvider, SdkRegistry, the Skyline tracker from EventTracker.init); Point
 * sets itself up on first use.
 */
@RunWith(RobolectricTestRunner.class)
public class PointTest {

    /** The app's Skyline (SensorsData) server outside debug builds (LoanApplication.initSensorData). */
    private static final String SKYLINE_RECEIVER = "sensordata.example/segmentation/";

    @TrackingKey("loan_home")
    public static class HomeScreen {
    }

    public static class HomeTab extends HomeScreen {
        @KeyMethod
        public String tab() {
            return "tab1";
        }
    }

    /**
     * Has no key, so its class name is sent as the page.
     */
    public static class PlainScreen {
    }

    @Before
    public void setUp() {
        // the app's start set up SdkManager, SdkRegistry and the Skyline tracker
        MonitorHarness.prepare();
        AnalyticsServers.clear();
    }

    /**
     * Collects, in arrival order, the events of one type. profile events give their user, or an
     * empty string if missing, and all others give their id.
     */
    private static List<String> umeng(String type) throws Exception {
        List<String> ids = new ArrayList<>();
        for (AnalyticsServers.Request request : AnalyticsServers.requests(AnalyticsServers.UMENG_HOST)) {
            JSONObject event = new JSONObject(request.text());
            if (event.getString("type").equals(type)) {
                ids.add(type.equals("profile") ? event.optString("user", "") : event.getString("id"));
            }
        }
        return ids;
    }

    /** The Skyline (SensorsData) events received, by name. */
    private static Map<String, JSONObject> skyline() throws Exception {
        Map<String, JSONObject> events = new HashMap<>();
        for (String received : MonitorServers.received(SKYLINE_RECEIVER)) {
            // Each body has a first line before the JSON, skipped by cutting at the first newline.
            // A later event with the same name replaces an earlier one in the map.
            JSONObject event = new JSONObject(received.substring(received.indexOf('\n') + 1));
            events.put(event.getString("event"), event);
        }
        return events;
    }

    /**
     * Joins every upload body into one string, so tests can search the whole stream with contains.
     */
    private static String lotuseed() {
        StringBuilder uploads = new StringBuilder();
        for (AnalyticsServers.Request request : AnalyticsServers.requests(AnalyticsServers.LOTUSEED_HOST)) {
            uploads.append(request.text());
        }
        return uploads.toString();
    }

    private interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Polls up to 400 times at 50 ms, about 20 seconds, then runs the check once more in
     * assertTrue, so a timeout fails the test.
     */
    private static void await(Check check) throws Exception {
        for (int i = 0; i < 400 && !check.ok(); i++) {
            Thread.sleep(50);
        }
        assertTrue(check.ok());
    }

    @Test
    public void logEventReachesEachEnabledTracker() throws Exception {
        // The numeric key is registered to a name first. The logged value lands in the local
        // table's info column, and the name reaches the trackers.
        KeyRegistry.register(2176, "click_message_center_tab");
        Point.logEvent(2176, "tab2");
        Map<String, String> params = new HashMap<>();
        params.put("amount", "100");
        Point.logEvent("apply_loan", params);
        EventTracker.untrack(new HomeScreen());

        try (Cursor row = Point.getDbHelper().getReadableDatabase().rawQuery(
                "SELECT info FROM TBL_USER_ACTION_LOG WHERE key = ?", new String[]{"2176"})) {
            assertTrue(row.moveToFirst());
            assertEquals("tab2", row.getString(0));
        }
        await(() -> umeng("event").contains("click_message_center_tab") && umeng("event").contains("apply_loan"));
        // the blanked separators join each parameter's key and value
        await(() -> lotuseed().contains("click_message_center_tab") && lotuseed().contains("amount100"));
        await(() -> skyline().containsKey("click_message_center_tab") && skyline().containsKey("apply_loan"));
        // A single value is sent in skl_params as {"param": value}, while a map is sent as its own
        // key/value pairs.
        assertEquals("{\"param\":\"tab2\"}", skyline().get("click_message_center_tab")
                .getJSONObject("properties").getString("skl_params"));
        assertTrue(skyline().get("apply_loan").getJSONObject("properties").getString("skl_params")
                .contains("\"amount\":\"100\""));
    }

    @Test
    public void disabledTrackerAndEmptyEventIdGetNothing() throws Exception {
        // A warm-up event before the switch-off. Together with back_on it makes the two counted,
        // which shows that while_off and the empty id were not sent.
        Point.logEvent("warm_up");
        SwitchState off = new SwitchState();
        // A fresh SwitchState leaves the tracker disabled, so while_off goes nowhere until the
        // enabled state is set.
        UmengEventTracker.getInstance().setConfig(off);
        Point.logEvent("while_off");
        Point.logEvent("");
        SwitchState on = new SwitchState();
        on.setEnabled(true);
        UmengEventTracker.getInstance().setConfig(on);
        Point.logEvent("back_on");

        await(() -> umeng("event").contains("back_on"));
        assertEquals(2, umeng("event").size());
        assertFalse(umeng("event").contains("while_off"));
    }

    @Test
    public void loginAndLogoutSetTheUserAndPagesReachLotuseedAndUmeng() throws Exception {
        MonitorHarness.signIn(42, "token-42");
        KeyRegistry.register(6279, "after_login");
        // An empty value still logs, and the row carries the signed-in uid 42.
        Point.logEvent(6279, "");
        await(() -> umeng("profile").contains("user-42"));
        try (Cursor row = Point.getDbHelper().getReadableDatabase().rawQuery(
                "SELECT uid FROM TBL_USER_ACTION_LOG WHERE key = ?", new String[]{"6279"})) {
            assertTrue(row.moveToFirst());
            assertEquals(42, row.getLong(0));
        }
        await(() -> skyline().containsKey("after_login"));
        // The signed-in id reaches the SKYLINE_RECEIVER events as login_id.
        assertEquals("42", skyline().get("after_login").getString("login_id"));

        // Tracking then untracking sends page_start and page_end with the inherited key. The
        // LOTUSEED_HOST upload also gets the key joined with the tab and a Login entry for the
        // user.
        EventTracker.track(new HomeTab());
        EventTracker.untrack(new HomeTab());
        await(() -> umeng("page_start").contains("loan_home") && umeng("page_end").contains("loan_home"));
        await(() -> lotuseed().contains("Login") && lotuseed().contains("user-42")
                && lotuseed().contains("loan_home,tab1"));

        SessionManager.getInstance().logout();
        Point.logEvent("after_logout");
        // logged out, the trackers get the new anonymous id
        await(() -> skyline().containsKey("after_logout") && umeng("event").contains("after_logout"));
        List<String> profiles = umeng("profile");
        // The last profile sent after logout is no longer the signed-in user, and the event
        // carries no login_id.
        assertFalse(profiles.get(profiles.size() - 1).equals("user-42"));
        assertFalse(skyline().get("after_logout").has("login_id"));
    }

    /** In a test build, Lotuseed's events also go to the client log host. */
    @Test
    public void debugLotuseedEventsGoToTheClientLog() throws Exception {
        // Lets Point set itself up before the debug switch is turned on.
        Point.getContext();
        LotuseedEventTracker.getInstance().setDebugEnabled(true);
        Point.logEvent("qa_event");
        LotuseedEventTracker.getInstance().setDebugEnabled(false);
        await(() -> {
            // Runs pending main-looper work on each poll before reading the CLIENT_HOST requests.
            shadowOf(Looper.getMainLooper()).idle();
            List<AnalyticsServers.Request> logs = AnalyticsServers.requests(AnalyticsServers.CLIENT_HOST);
            return !logs.isEmpty() && new JSONObject(logs.get(0).text()).getString("event_code").equals("qa_event");
        });
    }

    /** The screen's own or inherited @TrackingKey, else its class name, is the page sent. */
    @Test
    public void trackingKeysAreThePagesEventTrackerSends() throws Exception {
        EventTracker.track(new HomeTab());
        EventTracker.track(new PlainScreen());
        await(() -> umeng("page_start").contains("loan_home")
                && umeng("page_start").contains(PlainScreen.class.getName()));
        // invokeKeyMethod calls the screen's @KeyMethod and returns its value.
        assertEquals("tab1", EventTracker.invokeKeyMethod(new HomeTab()));
    }
}
