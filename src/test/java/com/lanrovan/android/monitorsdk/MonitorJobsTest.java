package com.lanrovan.android.monitorsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.lanrovan.lib.volleytools.VolleyTools;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubserver.MonitorServers;

/** Jobs 2 to 5: ANR, performance, network and the report calls of other modules. */
@RunWith(RobolectricTestRunner.class)
public class MonitorJobsTest {

    /** The app's launcher screen in these tests. */
    public static class HomeActivity extends Activity {
    }

    @Before
    public void setUp() {
        MonitorHarness.prepare(false);
    }

    @Test
    public void blockedMainThreadIsReportedAsAnrWithItsStack() throws Exception {
        MonitorHarness.initMonitor();
        Robolectric.buildActivity(HomeActivity.class).setup();

        // the main thread stays busy here while the watchdog's time runs
        Thread.sleep(2100);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        Thread.sleep(5200);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        Thread.sleep(300);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));

        JSONObject report = MonitorHarness.awaitReport("appANR", 20000);
        assertNotNull(report);
        assertTrue(report.getString("STACK_TRACE").contains("blockedMainThreadIsReportedAsAnrWithItsStack"));
        assertEquals("appANR", report.getString("MONITOR_TYPE"));
    }

    @Test
    public void startPageLoadAndFpsAreReportedWithCpuAndMemory() throws Exception {
        ComponentName home = new ComponentName(MonitorHarness.app, HomeActivity.class);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(MonitorHarness.app.getPackageManager()).addActivityIfNotPresent(home);
        shadowOf(MonitorHarness.app.getPackageManager()).addIntentFilterForActivity(home, launcher);
        MonitorHarness.initMonitor();

        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // the window gets focus: the page has loaded
        ReflectionHelpers.callInstanceMethod(controller.get().getWindow().getDecorView().getViewTreeObserver(),
                "dispatchOnWindowFocusChange", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // six seconds on screen
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        JSONObject boot = MonitorHarness.awaitReport("appBoot", 5000);
        assertNotNull(boot);
        assertTrue(Long.parseLong(boot.getString("BOOT_TIME")) >= 0);
        JSONObject page = MonitorHarness.awaitReport("pageLoad", 5000);
        assertNotNull(page);
        assertEquals(HomeActivity.class.getName(), page.getString("PAGE_NAME"));
        JSONObject fps = MonitorHarness.awaitReport("appFps", 5000);
        assertNotNull(fps);
        assertTrue(Integer.parseInt(fps.getString("FPS")) > 0);
        JSONObject device = new JSONObject(fps.getString("DEVICE_INFO"));
        assertTrue(device.has("cpuState"));
        assertFalse("memory figures are filled", device.getString("memoryState").startsWith("maxCanUseMemory:0,"));
    }

    @Test
    public void withTheSwitchOffNothingIsReported() throws Exception {
        MonitorHarness.initMonitor();
        MonitorServers.appSwitchStatus = 0;
        MonitorManager.refreshMonitorSwitch(MonitorHarness.app);
        for (int i = 0; i < 200 && MonitorManager.monitorOpen; i++) {
            Thread.sleep(50);
        }
        assertFalse(MonitorManager.monitorOpen);

        MonitorManager.reportPerformance("afterSwitchOff", "x");
        assertNull(MonitorHarness.awaitReport("afterSwitchOff", 1000));
    }

    @Test
    public void volleyRequestsAreReportedButNotTheMonitorsOwn() throws Exception {
        MonitorHarness.initMonitor();
        VolleyTools.getDefaultRequestQueue().add(new StringRequest(Request.Method.GET,
                "http://volley.stub.example/text", response -> { }, error -> { }));
        VolleyTools.getDefaultRequestQueue().add(new StringRequest(Request.Method.GET,
                "http://volley.stub.example/status/404", response -> { }, error -> { }));

        JSONObject net = MonitorHarness.awaitReport("net", 10000);
        assertNotNull(net);
        assertEquals("http://volley.stub.example/text", net.getString("URL"));
        assertTrue(net.has("COST_TIME"));
        JSONObject failed = MonitorHarness.awaitReport("netError", 10000);
        assertNotNull(failed);
        assertTrue(failed.getString("RESPONSE_INFO").contains("ClientError"));
        for (JSONObject report : MonitorHarness.storedReports()) {
            assertFalse(report.optString("URL").contains("common.example"));
        }
    }

    @Test
    public void reportCallsOfOtherModulesReachTheServer() throws Exception {
        MonitorHarness.initMonitor();
        MonitorManager.reportError("shareFailed");
        MonitorManager.reportPerformance("loginCost", "1200");
        MonitorManager.reportException("customError", new IllegalArgumentException("bad argument"), false);
        assertNotNull(MonitorHarness.awaitReport("customError", 5000));

        // the log store uploads on its schedule
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        String body = MonitorHarness.awaitReceived("common.example/client/api/logs", "customError", 10000);
        assertNotNull(body);
        assertTrue(body.contains("bad argument"));
        assertTrue(body.contains("shareFailed"));
        assertTrue(body.contains("loginCost"));
    }
}
