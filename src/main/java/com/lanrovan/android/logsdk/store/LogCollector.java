/*
 * Buffers entries in memory and writes them to the store in batches on a background executor, then
 * keeps the stored row count bounded. add queues an entry and schedules flushTask under message id
 * 0. flush moves the buffer into the store. TrimTask deletes rows older than three days and then
 * the oldest 1000 if more than 9000 remain; it runs at startup and whenever a flush sees more than
 * 9000 rows. takeLogs reads stored rows without removing them, and removeLogs deletes them by id.
 */
package com.lanrovan.android.logsdk.store;

import android.content.Context;

import com.lanrovan.android.logsdk.entry.LogEntry;
import com.lanrovan.android.logsdk.upload.UploadScheduler;
import com.lanrovan.android.logsdk.utils.BackgroundExecutor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 日志收集器
 */
public class LogCollector {
    private LogStore store;
    private List<LogEntry> pending = new CopyOnWriteArrayList<LogEntry>();
    private static LogCollector instance;

    private Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            flush();
        }
    };

    /**
     * Building the collector also starts the upload scheduler and queues one trim pass, so both
     * happen once, on the first getInstance call.
     */
    private LogCollector(Context context) {
        this.store = new SqliteLogStore(context);
        UploadScheduler.getInstance().start();
        BackgroundExecutor.getInstance().submit(new TrimTask());
    }

    /**
     * The context from the first call builds the store; contexts passed on later calls are
     * ignored.
     */
    public static synchronized LogCollector getInstance(Context context) {
        if (instance == null) {
            instance = new LogCollector(context);
        }
        return instance;
    }

    public void add(LogEntry log) {
        synchronized (pending) {
            pending.add(log);
        }
        // Example: the fifth pending entry cancels any delayed flush and posts one with zero
        // delay. Entries one to four post a five-second flush only if none is queued, so later
        // adds never push the timer back.
        if (pending.size() >= 5) {
            BackgroundExecutor.getInstance().cancelMessages(0);
            BackgroundExecutor.getInstance().postDelayed(0, flushTask, 0);
        } else {
            if (!BackgroundExecutor.getInstance().hasMessages(0)) {
                BackgroundExecutor.getInstance().postDelayed(0, flushTask, 5 * 1000);
            }
        }
    }

    /**
     * 从日志存储中删除日志
     *
     * @return 删除的日志条数
     */
    public int removeLogs(List<LogEntry> logs) {
        return store.deleteLogs(logs);
    }

    /**
     * 将日志存储中的日志取出
     *
     * @return 日志列表
     */
    public List<LogEntry> takeLogs(int num) {
        return store.getLogs(num);
    }

    public synchronized void flush() {
        try {
            List<LogEntry> old = null;
            // Copying and clearing under the lock means entries added while the store write runs
            // wait for the next flush instead of being lost or written twice.
            synchronized (pending) {
                if (pending.size() > 0) {
                    old = new ArrayList<LogEntry>(pending);
                    pending.clear();
                }
            }
            if (old != null && old.size() > 0) {
                store.saveLogs(old);
            }
            long count = getStoredCount();
            if (count > 9000) {
                BackgroundExecutor.getInstance().submit(new TrimTask());
            }
        } catch (Throwable ignore) {
        }
    }

    public long getStoredCount() {
        return store.count();
    }

    class TrimTask implements Runnable {

        @Override
        public void run() {
            cleanExpired();
            int count = store.count();
            if (count > 9000) {
                trimOld();
            }
        }
    }

    private void cleanExpired() {
        // clean logs older than 3 days
        Calendar c = Calendar.getInstance();
        int days = -3;
        c.add(Calendar.DAY_OF_MONTH, days);
        long cutoffMillis = c.getTimeInMillis();
        store.deleteBefore("time", String.valueOf(cutoffMillis));
    }

    private void trimOld() {
        int num = 1000;
        store.trim(num);
    }

}
