/*
 * Checks the crash path the monitor installs: the default uncaught-exception handler writes a
 * report, ACRA's SenderService uploads it, and app crashes still reach the handler recorded in
 * MonitorHarness.systemCrashes. A throwable whose only frame lies in the monitor's ReporterManager
 * is treated as an SDK fault. Outside a debuggable build, such a fault is kept from that handler
 * and stored as a silent report. In a debuggable build it is passed on. Each test starts from
 * MonitorHarness.prepare, which empties the recorded crashes and the bodies the server received.
 */
package com.lanrovan.android.monitorsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.acra.sender.SenderService;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: crashes are caught, reported and, when an SDK caused them outside debug builds, survived. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    /**
     * Set anew by setUp; shadowOf(app) reads the services this application started.
     */
    private Application app;

    @Before
    public void setUp() {
        app = MonitorHarness.prepare();
    }

    /** The next start of the crash reporter's sender among the services started (push's too). */
    private Intent nextStartedSender() {
        Intent intent;
        do {
            // getNextStartedService consumes the queue, so other services' intents are skipped and
            // lost for later calls; null means none remain.
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !SenderService.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** Runs the crash reporter's sender service as the system would once it is started. */
    private void runStartedSender() {
        Intent intent = nextStartedSender();
        assertNotNull("the crash reporter starts its sender", intent);
        // Robolectric does not run a started service itself, so the test builds it from the same
        // intent and delivers one start command with start id 1.
        Robolectric.buildService(SenderService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void appCrashIsWrittenWithStackAndAppFieldsAndSent() throws Exception {
        RuntimeException crash = new IllegalStateException("app broke");
        // Its one frame names an app activity, so the crash counts as the app's own and not an SDK
        // fault.
        crash.setStackTrace(new StackTraceElement[]{
                new StackTraceElement("com.lanrovan.android.appcreditloanmanager.activity.LoanH5Activity", "onCreate", "LoanH5Activity.java", 7)});
        // Calls the installed default handler directly with the main thread instead of letting a
        // thread die.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), crash);

        runStartedSender();
        // The body is matched by the exception message, waiting up to 20 s for it to reach the
        // logs path.
        String body = MonitorHarness.awaitReceived("common.example/client/api/logs", "app broke", 20000);
        assertNotNull("crash report reached the server", body);
        JSONObject report = new JSONObject(body);
        assertTrue(report.getString("STACK_TRACE").contains("LoanH5Activity.onCreate"));
        JSONObject custom = report.getJSONObject("CUSTOM_DATA");
        assertEquals("appCrash", custom.getString("ERROR_TYPE"));
        // the user signed in at the start (none in a fresh install)
        assertEquals("0", custom.getString("UID"));
        assertEquals(app.getPackageName(), report.getString("PACKAGE_NAME"));
        // the system's handler still ends the app
        for (int i = 0; i < 100 && MonitorHarness.systemCrashes.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(1, MonitorHarness.systemCrashes.size());
    }

    @Test
    public void sdkCrashOutsideDebugIsReportedAndSurvived() throws Exception {
        // A real thread dies here, so the default handler runs on that thread; join makes sure it
        // has finished before the checks.
        Thread worker = new Thread(() -> {
            throw sdkFault();
        });
        worker.start();
        worker.join();

        assertTrue("not handed to the system", MonitorHarness.systemCrashes.isEmpty());
        JSONObject report = MonitorHarness.awaitReport("appCrash", 10000);
        assertNotNull(report);
        assertTrue(report.getString("STACK_TRACE").contains("sdk fault"));
        assertEquals("true", report.getString("IS_SILENT"));
        assertEquals("native", report.getString("CRASH_TYPE"));
    }

    @Test
    public void sdkCrashInDebugBuildGoesToTheSystem() throws Exception {
        // Marks the live ApplicationInfo as debuggable so the handler sees a debug build.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), sdkFault());

        assertEquals(1, MonitorHarness.systemCrashes.size());
        // The handler ran synchronously above (the system got the crash at once), so 500 ms is
        // enough to show no report was kept.
        assertNull(MonitorHarness.awaitReport("appCrash", 500));
    }

    @Test
    public void waitingReportsAreSentWhenTheNetworkComesBack() {
        // Idling the main looper delivers the connectivity broadcast, whose receiver must start
        // the sender service for the check below.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(nextStartedSender());
    }

    private static RuntimeException sdkFault() {
        RuntimeException fault = new RuntimeException("sdk fault");
        fault.setStackTrace(new StackTraceElement[]{
                new StackTraceElement("com.lanrovan.android.monitorsdk.reporter.ReporterManager", "report", "ReporterManager.java", 1)});
        return fault;
    }
}
