package com.lanrovan.android.monitorsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lanrovan.android.loginregistersdk.LoginType;
import com.lanrovan.android.loginregistersdk.activity.LrLoginActivity;
import com.lanrovan.android.loginregistersdk.model.UserAccount;
import com.lanrovan.android.logsdk.entry.LogEntry;
import com.lanrovan.android.logsdk.store.LogCollector;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubserver.MonitorServers;
import stubserver.StubServer;

/**
 * The monitor as the app's start set it up (LoanApplication: SdkManager.init, MonitorManager.init),
 * with the stand-in servers on, and what it reported.
 */
public final class MonitorHarness {

    public static Application app;
    /** What reached the handler that was installed before the app started (the system's). */
    public static final List<Throwable> systemCrashes = new ArrayList<>();

    private MonitorHarness() {
    }

    /** The started app, with the stand-in servers on and the system's crash handler recorded. */
    public static Application prepare() {
        StubServer.start();
        MonitorServers.RECEIVED.clear();
        MonitorServers.appSwitchStatus = 1;
        MonitorServers.refuseLogs = false;
        systemCrashes.clear();
        app = RuntimeEnvironment.getApplication();
        // the handler the crash reporter hands on to (the system's) records what reaches it
        ReflectionHelpers.setField(ReflectionHelpers.getField(ACRA.getErrorReporter(), "reportExecutor"),
                "defaultExceptionHandler", (Thread.UncaughtExceptionHandler) (t, e) -> systemCrashes.add(e));
        return app;
    }

    /** Signs a user in with the server's answer, as the login screen does. */
    public static void signIn(long uid, String token) {
        UserAccount account = new UserAccount();
        account.uid = uid;
        account.userId = "user-" + uid;
        account.token = token;
        account.refreshToken = "refresh-" + token;
        LrLoginActivity.applyLoginResult(account, LoginType.NORMAL);
    }

    /** The reports in the log store (flushed first), as JSON. */
    public static List<JSONObject> storedReports() throws Exception {
        LogCollector collector = LogCollector.getInstance(app);
        collector.flush();
        List<JSONObject> reports = new ArrayList<>();
        for (LogEntry entry : collector.takeLogs(10000)) {
            reports.add(new JSONObject(entry.getUtf8Content()));
        }
        return reports;
    }

    /** The reports stored, then those uploaded (the log store drops what it uploaded). */
    static List<JSONObject> reports() throws Exception {
        List<JSONObject> reports = storedReports();
        for (String body : MonitorServers.received("common.example/client/api/logs")) {
            JSONArray data = body.startsWith("{") ? new JSONObject(body).optJSONArray("data") : null;
            for (int i = 0; data != null && i < data.length(); i++) {
                reports.add(new JSONObject(data.getString(i)));
            }
        }
        return reports;
    }

    /** Waits up to {@code millis} for a stored or uploaded report of the given MONITOR_TYPE. */
    public static JSONObject awaitReport(String monitorType, long millis) throws Exception {
        return awaitReport(monitorType, "", millis);
    }

    /** As above, for a report whose text holds {@code text}. */
    public static JSONObject awaitReport(String monitorType, String text, long millis) throws Exception {
        long end = System.nanoTime() + millis * 1000000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            for (JSONObject report : reports()) {
                if (monitorType.equals(report.optString("MONITOR_TYPE")) && report.toString().replace("\\/", "/").contains(text)) {
                    return report;
                }
            }
            if (System.nanoTime() > end) {
                return null;
            }
            Thread.sleep(50);
        }
    }

    /** Waits up to {@code millis} for a body containing {@code text} at "host/path". */
    public static String awaitReceived(String hostPath, String text, long millis) throws InterruptedException {
        long end = System.nanoTime() + millis * 1000000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String body : MonitorServers.received(hostPath)) {
                if (body.contains(text)) {
                    return body;
                }
            }
            if (System.nanoTime() > end) {
                return null;
            }
            Thread.sleep(50);
        }
    }
}
