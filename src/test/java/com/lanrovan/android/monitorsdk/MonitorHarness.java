package com.lanrovan.android.monitorsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import com.lanrovan.android.console.ConsoleRegistry;
import com.lanrovan.android.logsdk.entry.LogEntry;
import com.lanrovan.android.logsdk.store.LogCollector;
import com.lanrovan.android.monitorsdk.config.MonitorConfig;
import com.lanrovan.android.monitorsdk.performance.PerformanceMonitor;
import com.lanrovan.android.monitorsdk.reporter.ReporterManager;
import com.lanrovan.android.skyline.SensorsTracker;
import com.lanrovan.lib.common.sdk.AppInfoProvider;
import com.lanrovan.lib.common.sdk.SdkManager;

import org.acra.ACRA;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.MonitorServers;
import stubserver.StubServer;

/**
 * Starts the monitor the way the app does (SdkManager.init, then MonitorManager.init from the
 * application's start) on a fresh state, and reads what it reported.
 */
public final class MonitorHarness {

    /** The host's facts; debug decides CrashHandler's and the console's debug behaviour. */
    static final class Provider implements AppInfoProvider {
        boolean debug;
        public boolean isDebug() { return debug; }
        public long getTimestamp() { return 42; }
        public String getChannel() { return "test"; }
        public String getVersion() { return "1.0"; }
        public String getDeviceId() { return "device-1"; }
        public boolean isTestMode() { return false; }
        public String getBaseUrl() { return ""; }
        @Override public boolean isDebugMode() { return debug; }
        @Override public boolean isEnabled() { return true; }
        @Override public boolean isLogin() { return true; }
    }

    static final Provider provider = new Provider();
    public static Application app;
    /** What reached the handler that was installed before the monitor (the system's). */
    public static final List<Throwable> systemCrashes = new ArrayList<>();

    private MonitorHarness() {
    }

    /** Fresh stand-ins and SDK state, the SDKs started; the monitor not yet. */
    public static Application prepare(boolean debug) {
        StubServer.start();
        MonitorServers.RECEIVED.clear();
        MonitorServers.appSwitchStatus = 1;
        MonitorServers.refuseLogs = false;
        PerformanceMonitor old = ReflectionHelpers.getStaticField(MonitorManager.class, "activityMonitor");
        if (old != null) {
            ((android.os.HandlerThread) ReflectionHelpers.getField(old, "monitorThread")).quit();
            ((android.os.HandlerThread) ReflectionHelpers.getField(old, "probeThread")).quit();
            ReflectionHelpers.setStaticField(MonitorManager.class, "activityMonitor", null);
        }
        MonitorManager.initialized = false;
        MonitorManager.monitorOpen = true;
        MonitorManager.reportEnabled = true;
        ReflectionHelpers.setStaticField(ReporterManager.class, "instance", null);
        ReflectionHelpers.setStaticField(LogCollector.class, "instance", null);
        ReflectionHelpers.setStaticField(ACRA.class, "mApplication", null);
        ReflectionHelpers.setStaticField(ACRA.class, "errorReporterSingleton", null);
        ReflectionHelpers.setStaticField(SensorsTracker.class, "initialized", false);
        ReflectionHelpers.setStaticField(com.sensorsdata.analytics.android.sdk.SensorsDataAPI.class, "instance", null);
        ConsoleRegistry.debugEnabled = false;
        ((Map<?, ?>) ReflectionHelpers.getField(ConsoleRegistry.getInstance(), "infos")).clear();
        systemCrashes.clear();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> systemCrashes.add(e));
        // frames come as the clock runs (the frame monitor asks for every frame)
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        provider.debug = debug;
        app = RuntimeEnvironment.getApplication();
        SdkManager.getInstance().init(app, provider, null);
        return app;
    }

    /** As LoanApplication: MonitorManager.init with the app's configuration. */
    public static void initMonitor() {
        MonitorManager.init(app, new MonitorConfig.Builder()
                .setEnabled(true)
                .setDebug(true)
                .setStartTime(System.currentTimeMillis())
                .build());
        dropMainLooperGuard();
    }

    /**
     * CrashHandler re-enters Looper.loop() from a message on the main looper, which under
     * Robolectric would never return to the test: that message is taken out.
     */
    static void dropMainLooperGuard() {
        MessageQueue queue = Looper.getMainLooper().getQueue();
        synchronized (queue) {
            Message previous = null;
            Message message = ReflectionHelpers.getField(queue, "mMessages");
            while (message != null) {
                Message next = ReflectionHelpers.getField(message, "next");
                Runnable callback = message.getCallback();
                if (callback != null && callback.getClass().getName().startsWith(CrashHandler.class.getName())) {
                    if (previous == null) {
                        ReflectionHelpers.setField(queue, "mMessages", next);
                    } else {
                        ReflectionHelpers.setField(previous, "next", next);
                    }
                } else {
                    previous = message;
                }
                message = next;
            }
        }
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

    /** Waits up to {@code millis} for a stored report of the given MONITOR_TYPE. */
    public static JSONObject awaitReport(String monitorType, long millis) throws Exception {
        long end = System.nanoTime() + millis * 1000000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            for (JSONObject report : storedReports()) {
                if (monitorType.equals(report.optString("MONITOR_TYPE"))) {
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
