/*
 * Exercises the monitor's other jobs on the app prepared by MonitorHarness: ANR detection driven
 * by a moved shadow clock, the launcher screen's boot, page-load, FPS and process-score figures,
 * Volley traffic reports, the server's on/off switch and the public report calls. Most checks wait
 * through MonitorHarness.awaitReport, which idles the main looper and scans stored and uploaded
 * reports alike, so a report passes whether or not it was uploaded yet. Private state is read by
 * reflection (activityMonitor, anrPending, processScoreAvg, processScoreMax), which ties the tests
 * to those field names.
 */
package com.lanrovan.android.monitorsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.volley.Request;
import com.lanrovan.android.appcreditloanmanager.activity.LaunchActivity;
import com.android.volley.toolbox.StringRequest;
import com.lanrovan.android.monitorsdk.performance.PerformanceMonitor;
import com.lanrovan.lib.volleytools.VolleyTools;

import org.json.JSONObject;
import org.junit.After;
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

    @Before
    public void setUp() {
        // Gives each test empty received bodies, the switch at 1, logs accepted and no recorded
        // crashes.
        MonitorHarness.prepare();
    }

    /** The stand-in server outlives the test: the next app start finds the switch open. */
    @After
    public void tearDown() {
        MonitorServers.appSwitchStatus = 1;
        MonitorServers.refuseLogs = false;
    }

    @Test
    public void blockedMainThreadIsReportedAsAnrWithItsStack() throws Exception {
        Intent launch = MonitorHarness.app.getPackageManager().getLaunchIntentForPackage(MonitorHarness.app.getPackageName());
        // The launcher screen is started so the monitor has a running activity before its static
        // activityMonitor is read.
        Robolectric.buildActivity(LaunchActivity.class, launch).setup();
        PerformanceMonitor monitor = ReflectionHelpers.getStaticField(MonitorManager.class, "activityMonitor");

        // the main thread stays busy here (the test holds it) while the watchdog's time runs:
        // past 2 s since its last look it pings the main thread; once the ping has waited more
        // than 5 s it keeps the main thread's stack and reports it 3 s later
        Thread.sleep(2500);
        // 2.5 s of real sleep lets the watchdog thread run, and the 5 s jump puts its clock past
        // the 2 s look interval; the test then waits for anrPending to turn true.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        awaitWhileClockRuns(() -> ReflectionHelpers.<Boolean>getField(monitor, "anrPending"), 0);
        // The second sleep and a 6 s jump take the ping's wait past 5 s until a message with what
        // 17 is queued on the monitor's handler; the last 4 s jump covers the 3 s delay.
        Thread.sleep(5500);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        awaitWhileClockRuns(() -> monitor.monitorHandler.hasMessages(17), 0);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));

        JSONObject report = MonitorHarness.awaitReport("appANR", 60000);
        assertNotNull(report);
        // The stack kept is the main thread's, which is held inside this test method at the time,
        // so the method name appears in it.
        assertTrue(report.getString("STACK_TRACE").contains("blockedMainThreadIsReportedAsAnrWithItsStack"));
        assertEquals("appANR", report.getString("MONITOR_TYPE"));
    }

    private interface Check {
        boolean ok();
    }

    /** Waits up to 60 s for {@code check}, moving the clock on by {@code seconds} between looks. */
    private static void awaitWhileClockRuns(Check check, int seconds) throws InterruptedException {
        // Polls every 50 ms; waited counts only the sleeps, so the limit is about 60 s plus the
        // checks' own time, and with seconds 0, as both callers pass, the clock stays put between
        // looks.
        for (int waited = 0; !check.ok(); waited += 50) {
            assertTrue(waited < 60000);
            ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
            Thread.sleep(50);
        }
    }

    @Test
    public void startPageLoadAndFpsAreReportedWithCpuAndMemory() throws Exception {
        // the app's launcher screen, as the system starts it
        Intent launch = MonitorHarness.app.getPackageManager().getLaunchIntentForPackage(MonitorHarness.app.getPackageName());
        // setup runs the activity through create, start and resume with the launch intent the
        // system would use.
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class, launch).setup();
        // the window gets focus: the page has loaded
        ReflectionHelpers.callInstanceMethod(controller.get().getWindow().getDecorView().getViewTreeObserver(),
                "dispatchOnWindowFocusChange", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        JSONObject boot = awaitOnScreen("appBoot");
        // On failure the message lists the MONITOR_TYPE of every report found, showing what
        // arrived instead.
        assertNotNull(types(), boot);
        assertTrue(Long.parseLong(boot.getString("BOOT_TIME")) >= 0);
        JSONObject page = awaitOnScreen("pageLoad");
        assertNotNull(page);
        assertEquals(LaunchActivity.class.getName(), page.getString("PAGE_NAME"));
        JSONObject fps = awaitOnScreen("appFps");
        assertNotNull(fps);
        assertTrue(Integer.parseInt(fps.getString("FPS")) > 0);
        JSONObject device = new JSONObject(fps.getString("DEVICE_INFO"));
        assertTrue(device.has("cpuState"));
        // A memoryState starting with maxCanUseMemory:0, would mean the memory figures were left
        // empty.
        assertFalse("memory figures are filled", device.getString("memoryState").startsWith("maxCanUseMemory:0,"));

        // an hour of samples: the average stays between the lowest and highest score
        PerformanceMonitor monitor = ReflectionHelpers.getStaticField(MonitorManager.class, "activityMonitor");
        // 900 samples over an hour is one every 4 s; a short sum that wrapped would turn the
        // average negative and fail average > 0.
        for (int i = 0; i < 900; i++) {
            ReflectionHelpers.callInstanceMethod(monitor, "updateProcessScore");
        }
        short average = ReflectionHelpers.getField(monitor, "processScoreAvg");
        assertTrue(average + " of " + ReflectionHelpers.getField(monitor, "processScoreMax"),
                average > 0 && average <= ReflectionHelpers.<Short>getField(monitor, "processScoreMax"));
    }

    /** The first report of the type while the screen stays on, up to 8 s of its clock. */
    private static JSONObject awaitOnScreen(String monitorType) throws Exception {
        // Runs the main looper 100 ms at a time for 80 steps, 8 s of its clock; every tenth step
        // (i = 9, 19 … 79) looks once with a zero wait, and if nothing turns up the call ends with
        // a 30 s wait.
        for (int i = 0; i < 80; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            JSONObject report = i % 10 == 9 ? MonitorHarness.awaitReport(monitorType, 0) : null;
            if (report != null) {
                return report;
            }
        }
        return MonitorHarness.awaitReport(monitorType, 30000);
    }

    private static String types() throws Exception {
        StringBuilder types = new StringBuilder();
        for (JSONObject report : MonitorHarness.reports()) {
            types.append(report.optString("MONITOR_TYPE")).append(' ');
        }
        return types.toString();
    }

    @Test
    public void withTheSwitchOffNothingIsReported() throws Exception {
        // From here the server answers 0 and refreshMonitorSwitch asks again; the loop gives
        // monitorOpen up to 200 × 50 ms = 10 s to turn false.
        MonitorServers.appSwitchStatus = 0;
        MonitorManager.refreshMonitorSwitch(MonitorHarness.app);
        for (int i = 0; i < 200 && MonitorManager.monitorOpen; i++) {
            Thread.sleep(50);
        }
        assertFalse(MonitorManager.monitorOpen);

        // A type that only this call produces, so any report found within 1 s would have passed a
        // closed switch.
        MonitorManager.reportPerformance("afterSwitchOff", "x");
        assertNull(MonitorHarness.awaitReport("afterSwitchOff", 1000));
    }

    @Test
    public void volleyRequestsAreReportedButNotTheMonitorsOwn() throws Exception {
        VolleyTools.getDefaultRequestQueue().add(new StringRequest(Request.Method.GET,
                "http://volley.stub.example/text", response -> { }, error -> { }));
        VolleyTools.getDefaultRequestQueue().add(new StringRequest(Request.Method.GET,
                "http://volley.stub.example/status/404", response -> { }, error -> { }));

        // awaitReport turns JSON's escaped slashes back into plain ones, so the URL text matches.
        JSONObject net = MonitorHarness.awaitReport("net", "volley.stub.example/text", 20000);
        assertNotNull(net);
        assertEquals("http://volley.stub.example/text", net.getString("URL"));
        assertTrue(net.has("COST_TIME"));
        JSONObject failed = MonitorHarness.awaitReport("netError", "volley.stub.example/status/404", 20000);
        assertNotNull(failed);
        // Volley's ClientError for the 404 must appear in the response info kept with the failure.
        assertTrue(failed.getString("RESPONSE_INFO").contains("ClientError"));
        // The monitor's own uploads go to common.example, and none of its stored reports may carry
        // that host.
        for (JSONObject report : MonitorHarness.storedReports()) {
            assertFalse(report.optString("URL").contains("common.example"));
        }
    }

    @Test
    public void reportCallsOfOtherModulesReachTheServer() throws Exception {
        MonitorManager.reportError("shareFailed");
        MonitorManager.reportPerformance("loginCost", "1200");
        MonitorManager.reportException("customError", new IllegalArgumentException("bad argument"), false);
        // Waiting for the custom error first makes sure the reports are stored before the upload
        // is forced.
        assertNotNull(MonitorHarness.awaitReport("customError", 5000));

        // the log store uploads on its schedule
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        // The body is found by customError, and the three checks below read that same body, so all
        // three reports must go up together.
        String body = MonitorHarness.awaitReceived("common.example/client/api/logs", "customError", 10000);
        assertNotNull(body);
        assertTrue(body.contains("bad argument"));
        assertTrue(body.contains("shareFailed"));
        assertTrue(body.contains("loginCost"));
    }
}
