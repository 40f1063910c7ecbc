/*
 * Persists log entries in one SQLite table, montor_log, with an autoincrement id and type, content
 * and time columns. Every operation opens the database through DbHelper and hands it back with
 * release. DbHelper counts these references and closes the connection when the count returns to
 * zero, so overlapping callers share one open handle. Reads return rows oldest time first, and
 * deletions work by id, by a time cutoff, or by dropping the lowest ids.
 */
package com.lanrovan.android.logsdk.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrovan.android.logsdk.entry.LogEntry;
import com.lanrovan.android.logsdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SqliteLogStore implements LogStore {
    private DbHelper helper = null;

    private String selectSql = "SELECT * FROM %s ORDER BY %s ASC LIMIT %d";
    private String countSql = "SELECT count(*) FROM %s";
    /**
     * The subquery picks the num smallest ids, which with autoincrement are the earliest inserted
     * rows.
     */
    private String trimSql = "DELETE FROM montor_log where id in ( select id from montor_log  ORDER BY id ASC LIMIT %d )";

    public SqliteLogStore(Context context) {
        this.helper = new DbHelper(context);
    }

    @Override
    public synchronized boolean saveLogs(List<LogEntry> logEntries) {
        if (logEntries == null || logEntries.size() == 0) {
            return true;
        }

        SQLiteDatabase db = null;
        boolean ret = false;
        try {
            db = helper.getWritableDatabase();
            if (db != null) {
                db.beginTransaction();
                ret = true;
                for (int i = 0; i < logEntries.size(); i++) {
                    LogEntry entry = logEntries.get(i);
                    if (entry != null) {
                        ContentValues values = new ContentValues();
                        values.put("type", entry.getType());
                        String temp = entry.getUtf8Content();
                        values.put("content", temp);
                        values.put("time", entry.getTime());
                        // insert returns -1 when the row could not be written; null entries are
                        // skipped without changing the result.
                        if (db.insert("montor_log", "", values) == -1) {
                            ret = false;
                            break;
                        }
                    }
                }
            } else {
                LogUtils.debug("MLogSqliteStore", "db is null");
            }
        } catch (Throwable e) {
        } finally {
            if (db != null) {
                try {
                    db.setTransactionSuccessful();
                } catch (Throwable e) {
                }
                try {
                    db.endTransaction();
                } catch (Throwable e) {
                }
            }
            // When db is null, release returns at once, so the reference count stays as
            // getWritableDatabase left it.
            helper.release(db);
        }
        return ret;
    }

    @Override
    public synchronized int deleteLogs(List<LogEntry> logEntries) {
        if (logEntries == null || logEntries.size() == 0) {
            return 0;
        }
        // The database is opened before the try block, so release runs only inside the finally for
        // a non-null handle.
        SQLiteDatabase db = helper.getWritableDatabase();
        int cnt = 0;
        if (db != null) {
            try {
                db.beginTransaction();
                for (int i = 0; i < logEntries.size(); i++) {
                    LogEntry entry = logEntries.get(i);
                    long r = db.delete("montor_log", "id=?", new String[]{entry.getId() + ""});
                    if (r > 0) ++cnt;
                }
            } finally {
                try {
                    db.setTransactionSuccessful();
                } catch (Throwable e) {
                }
                try {
                    db.endTransaction();
                } catch (Throwable e) {
                }
                helper.release(db);
            }
        }
        return cnt;
    }

    /**
     * Returns an empty list for num <= 0, otherwise up to num rows sorted by the time column
     * ascending. Because time is TEXT, the ordering is by string, which matches numeric order
     * while all stored timestamps have the same digit count. Errors are swallowed, leaving
     * whatever rows were read so far.
     */
    public synchronized ArrayList<LogEntry> queryLogs(int num) {
        if (num <= 0) {
            return new ArrayList<LogEntry>();
        }
        ArrayList<LogEntry> list = null;
        try {
            list = new ArrayList<LogEntry>(num);
            SQLiteDatabase db = helper.getWritableDatabase();
            Cursor cursor = null;
            if (db != null) {
                try {
                    // Example: num 50 yields SELECT * FROM montor_log ORDER BY time ASC LIMIT 50.
                    String sql = String.format(selectSql, "montor_log", "time", num);
                    cursor = db.rawQuery(sql, null);
                    while (cursor != null && cursor.moveToNext()) {
                        LogEntry entry = new LogEntry();
                        int dot_id = cursor.getInt(cursor.getColumnIndex("id"));
                        entry.setId(dot_id);
                        String type = cursor.getString(cursor.getColumnIndex("type"));
                        entry.setType(type);
                        String log = cursor.getString(cursor.getColumnIndex("content"));
                        entry.setContent(log);
                        String time = cursor.getString(cursor.getColumnIndex("time"));
                        entry.setTime(time);
                        list.add(entry);
                    }
                } finally {
                    closeCursor(cursor);
                    helper.release(db);
                }
            }
        } catch (Throwable e) {
        }
        return list;
    }

    @Override
    public synchronized int count() {
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = null;
        int count = 0;
        if (db != null) {
            try {
                String sql = String.format(countSql, "montor_log");
                cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    count = cursor.getInt(0);
                }
            } catch (Throwable e) {
                return count;
            } finally {
                closeCursor(cursor);
                helper.release(db);
            }
        }
        return count;
    }

    @Override
    public List getLogs(int num) {
        return queryLogs(num);
    }

    @Override
    public synchronized void deleteBefore(String field, String timestamp) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db != null) {
            try {
                db.delete("montor_log", field + " < ?", new String[]{String.valueOf(timestamp)});
            } catch (Throwable e) {
                return;
            } finally {
                helper.release(db);
            }
        }
    }

    @Override
    public void trim(int num) {
        if (num <= 0)
            return;
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db != null) {
            try {
                String sql = String.format(trimSql, num);
                db.execSQL(sql);
            } catch (Throwable e) {
                return;
            } finally {
                helper.release(db);
            }
        }
    }

    private void closeCursor(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Opens monitor.db at schema version 1 and shares a single SQLiteDatabase among callers
     * through refCount.
     */
    class DbHelper extends SQLiteOpenHelper {
        private SQLiteDatabase db;
        private AtomicInteger refCount = new AtomicInteger();

        DbHelper(Context context) {
            super(context, "monitor.db", null, 1);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            Cursor c = null;
            try {
                c = db.rawQuery("PRAGMA journal_mode=DELETE", null);
                c.moveToFirst();
            } catch (Throwable e) {
            } finally {
                closeCursor(c);
            }
            super.onOpen(db);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String sql = "CREATE TABLE IF NOT EXISTS montor_log (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT," +
                    "content TEXT, time TEXT)";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int old, int newv) {
        }

        @Override
        public synchronized SQLiteDatabase getWritableDatabase() {
            try {
                int count = refCount.incrementAndGet();
                if (count == 1) {
                    db = super.getWritableDatabase();
                }
            } catch (Throwable ignore) {
                // the failed open holds no reference
                refCount.decrementAndGet();
            }
            return db;
        }

        /**
         * The caller's handle is used only to skip the decrement when it is null; the handle that
         * gets closed is the cached field.
         */
        public synchronized void release(SQLiteDatabase db) {
            try {
                if (db == null) {
                    return;
                }
                int count = refCount.decrementAndGet();
                if (count == 0 && this.db != null) {
                    this.db.close();
                    this.db = null;
                }
            } catch (Throwable ignore) {}
        }
    }
}
