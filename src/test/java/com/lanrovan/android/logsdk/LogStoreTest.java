package com.lanrovan.android.logsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanrovan.android.logsdk.entry.LogEntry;
import com.lanrovan.android.logsdk.store.LogCollector;
import com.lanrovan.android.logsdk.store.SqliteLogStore;
import com.lanrovan.android.monitorsdk.MonitorHarness;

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

    @Before
    public void setUp() {
        MonitorHarness.prepare(false);
        LogSdk.setUrl("https://common.example/client/api/logs");
    }

    private static long stored() {
        return LogCollector.getInstance(MonitorHarness.app).getStoredCount();
    }

    private static void awaitStored(long count) throws InterruptedException {
        for (int i = 0; i < 200 && stored() != count; i++) {
            Thread.sleep(50);
        }
        assertEquals(count, stored());
    }

    @Test
    public void logsAreBufferedThenStoredAtFiveOrAfterFiveSeconds() throws Exception {
        for (int i = 0; i < 4; i++) {
            LogSdk.log(0, "{\"n\":" + i + "}");
        }
        Thread.sleep(300);
        assertEquals(0, stored());
        LogSdk.log(0, "{\"n\":4}");
        awaitStored(5);

        LogSdk.log(0, "{\"n\":5}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        awaitStored(6);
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
        store.saveLogs(logs);

        // the collector cleans up when it starts: 2 expired, then 1000 of the 9001 left
        awaitStored(8001);
    }

    @Test
    public void uploadOnScheduleRemovesLogsAndAFailedUploadKeepsThem() throws Exception {
        for (int i = 0; i < 5; i++) {
            LogSdk.log(0, "{\"event\":\"e" + i + "\"}");
        }
        awaitStored(5);

        MonitorServers.refuseLogs = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        assertNotNull(MonitorHarness.awaitReceived("common.example/client/api/logs", "refused", 10000));
        Thread.sleep(300);
        assertEquals(5, stored());

        MonitorServers.refuseLogs = false;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        String body = MonitorHarness.awaitReceived("common.example/client/api/logs", "{\"data\":", 10000);
        assertNotNull(body);
        assertTrue(body.contains("e4"));
        awaitStored(0);
    }
}
