package com.lanrovan.android.logsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanrovan.android.logsdk.entry.LogEntry;
import com.lanrovan.android.logsdk.utils.BackgroundExecutor;
import com.lanrovan.android.logsdk.store.LogCollector;
import com.lanrovan.android.logsdk.store.SqliteLogStore;
import com.lanrovan.android.monitorsdk.MonitorHarness;
import com.lanrovan.android.monitorsdk.MonitorManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.MonitorServers;

/** Job 6: logs are buffered, stored in SQLite, trimmed, expired and uploaded; a failed upload keeps them. */
@RunWith(RobolectricTestRunner.class)
public class LogStoreTest {

    private static final String N = "{\"n\":";
    private static final String EVENT = "{\"event\":\"e";

    @Before
    public void setUp() throws InterruptedException {
        // the app's start set the log SDK up, with its upload URL (MonitorManager.init); the
        // server's switch turns the monitor's own reports off, and what it buffered (reports
        // under way let in) is stored; its timed store, now empty, is dropped
        MonitorHarness.prepare();
        MonitorServers.appSwitchStatus = 0;
        MonitorManager.refreshMonitorSwitch(MonitorHarness.app);
        for (int i = 0; i < 400 && MonitorManager.monitorOpen; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(500);
        LogCollector.getInstance(MonitorHarness.app).flush();
        BackgroundExecutor.getInstance().cancelMessages(0);
    }

    /** The stored logs of this test (the app's own monitor logs there too). */
    private static long stored(String marker) {
        long count = 0;
        for (LogEntry entry : LogCollector.getInstance(MonitorHarness.app).takeLogs(20000)) {
            count += entry.getUtf8Content().contains(marker) ? 1 : 0;
        }
        return count;
    }

    private static void awaitStored(String marker, long count) throws InterruptedException {
        for (int i = 0; i < 600 && stored(marker) != count; i++) {
            Thread.sleep(50);
        }
        assertEquals(count, stored(marker));
    }

    /** The stand-in server outlives the test: the next app start finds the switch open. */
    @After
    public void tearDown() {
        MonitorServers.appSwitchStatus = 1;
        MonitorServers.refuseLogs = false;
    }

    @Test
    public void logsAreBufferedThenStoredAtFiveOrAfterFiveSeconds() throws Exception {
        for (int i = 0; i < 4; i++) {
            LogSdk.log(0, "{\"n\":" + i + "}");
        }
        Thread.sleep(300);
        assertEquals(0, stored(N));
        LogSdk.log(0, "{\"n\":4}");
        awaitStored(N, 5);

        LogSdk.log(0, "{\"n\":5}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        awaitStored(N, 6);
    }

    @Test
    public void expiredLogsAndTheOldestOverNineThousandAreDropped() throws Exception {
        SqliteLogStore store = new SqliteLogStore(MonitorHarness.app);
        List<LogEntry> logs = new ArrayList<>();
        long fourDaysAgo = System.currentTimeMillis() - 4L * 24 * 3600 * 1000;
        for (int i = 0; i < 9003; i++) {
            LogEntry entry = new LogEntry("{\"n\":" + i + "}");
            if (i < 2) {
                entry.setTime(String.valueOf(fourDaysAgo));
            }
            logs.add(entry);
        }
        // the rows stored before are older: the trim takes them first
        long before = LogCollector.getInstance(MonitorHarness.app).getStoredCount();
        store.saveLogs(logs);

        // over 9000 rows after a flush, the collector cleans up: 2 expired, then the 1000 oldest
        for (int i = 0; i < 5; i++) {
            LogSdk.log(0, "{\"n\":" + i + "}");
        }
        awaitStored(N, 8006 + Math.min(before, 1000));
    }

    @Test
    public void uploadOnScheduleRemovesLogsAndAFailedUploadKeepsThem() throws Exception {
        for (int i = 0; i < 5; i++) {
            LogSdk.log(0, "{\"event\":\"e" + i + "\"}");
        }
        awaitStored(EVENT, 5);

        MonitorServers.refuseLogs = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        assertNotNull(MonitorHarness.awaitReceived("common.example/client/api/logs", "refused", 10000));
        Thread.sleep(300);
        assertEquals(5, stored(EVENT));

        MonitorServers.refuseLogs = false;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        String body = MonitorHarness.awaitReceived("common.example/client/api/logs", "{\"data\":", 10000);
        assertNotNull(body);
        assertTrue(body.contains("e4"));
        awaitStored(EVENT, 0);
    }
}
