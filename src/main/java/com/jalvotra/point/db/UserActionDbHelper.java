/*
 * SQLite helper at schema version 2 that creates the user-action and unique-visitor tables and
 * writes the records built by BiEventTracker. Point creates one instance during setup and hands it
 * out through getDbHelper.
 */
package com.jalvotra.point.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrovan.lib.common.log.Logger;

public class UserActionDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "PointSDK";

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.debug(TAG, UserActionRecord.createTableSql());
        Logger.debug(TAG, UniqueVisitorRecord.createTableSql());
        db.execSQL(UserActionRecord.createTableSql());
        db.execSQL(UniqueVisitorRecord.createTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug(TAG, String.valueOf(oldVersion));
        // Only the 1 to 2 step is handled, and it adds the unique-visitor table. Any other version
        // pair leaves the schema as it is.
        if (oldVersion == 1 && newVersion == 2) {
            db.execSQL(UniqueVisitorRecord.createTableSql());
        }
    }

    /**
     * Synchronized so that inserts from different threads on this helper run one at a time.
     */
    public synchronized void insertUserAction(UserActionRecord userAction) {
        ContentValues values = new ContentValues();
        // Fields are mapped to columns by hand, and parameter goes to the "info" column to match
        // UserActionRecord.createTableSql.
        values.put("key", userAction.key);
        values.put("info", userAction.parameter);
        values.put("time", userAction.time);
        values.put("uid", userAction.uid);
        getReadableDatabase().insert(userAction.getTableName(), null, values);
    }

    protected UserActionDbHelper() {
        // Version 2 is what makes SQLiteOpenHelper call onUpgrade(db, 1, 2) for a database created
        // at version 1.
        super(null, null, (SQLiteDatabase.CursorFactory) null, 2);
    }
}
