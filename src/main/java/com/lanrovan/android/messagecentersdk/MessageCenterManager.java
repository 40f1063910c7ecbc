/*
 * Singleton that keeps per-type message state in the private message_center_preferences store and
 * can wipe local data. Message types are the strings system and news, matched without regard to
 * case when keys are built. Other types share an all key for request times and an empty key for
 * new-message flags. reset clears both flags, zeroes both request times, deletes the message store
 * file and empties every user table in the ActiveAndroid database. saveLocalMessage copies a
 * LocalMessage into a new database row stamped with the current time.
 */
package com.lanrovan.android.messagecentersdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.lanrovan.android.SDKManager.core.SdkRegistry;
import com.lanrovan.android.messagecentersdk.core.ArgumentChecks;
import com.lanrovan.android.messagecentersdk.core.MessageContext;
import com.lanrovan.android.messagecentersdk.core.MessageStore;
import com.lanrovan.android.messagecentersdk.util.CalendarDate;
import com.lanrovan.android.messagecentersdk.model.DaoLocalMessage;
import com.lanrovan.android.messagecentersdk.model.LocalMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterManager {
    private SharedPreferences preferences;
    /**
     * Created when the class is first loaded, and the constructor reads MessageContext's context
     * at that moment, so the first use of this class has to come after that context is available.
     */
    private static MessageCenterManager instance = new MessageCenterManager();


    public static MessageCenterManager getInstance() {
        SdkRegistry.getInstance().initSdk("MessageCenterSDK");
        return instance;
    }

    private MessageCenterManager() {
        preferences = MessageContext.getContext().getSharedPreferences("message_center_preferences", Context.MODE_PRIVATE);
    }

    public void reset() {
        SdkRegistry.getInstance().initSdk("MessageCenterSDK");
        clearNewMessageFlags();
        resetLastRequestTimes();
        MessageStore.deleteFile();
        clearDatabase();
    }

    /**
     * Reads table names from sqlite_master, where column 1 is the name, then deletes every row of
     * each table; the table definitions stay. Android's metadata table and SQLite's autoincrement
     * bookkeeping table are skipped. All names are collected and the cursor is closed before any
     * DELETE runs.
     */
    private void clearDatabase() {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        List<String> tables = new ArrayList<String>();
        Cursor cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE type='table';", null);
        // On an empty result the cursor already counts as after the last row, so the loop body
        // never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String tableName = cursor.getString(1);
            if (!tableName.equals("android_metadata") && !tableName.equals("sqlite_sequence"))
                tables.add(tableName);
            cursor.moveToNext();
        }
        cursor.close();
        for (String tableName : tables) {
            db.execSQL("DELETE FROM " + tableName);
        }
    }


    /**
     * Returns 0 when nothing has been stored under the type's key.
     */
    public long getLastRequestTime(String msgType) {
        SdkRegistry.getInstance().initSdk("MessageCenterSDK");
        return preferences.getLong(lastRequestTimeKey(msgType), 0L);
    }

    public void setLastRequestTime(long lastReqTime, String msgType) {
        SdkRegistry.getInstance().initSdk("MessageCenterSDK");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(lastRequestTimeKey(msgType), lastReqTime);
        editor.apply();
    }

    /**
     * Zeroes only the system and news keys; the all key used by other types keeps its value.
     */
    public void resetLastRequestTimes() {
        SdkRegistry.getInstance().initSdk("MessageCenterSDK");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(lastRequestTimeKey("news"), 0);
        editor.putLong(lastRequestTimeKey("system"), 0);
        editor.apply();
    }


    public boolean hasNewMessage(String msgType) {
        SdkRegistry.getInstance().initSdk("MessageCenterSDK");
        return preferences.getBoolean(newMessageKey(msgType), false);
    }


    public void setHasNewMessage(String msgType) {
        SdkRegistry.getInstance().initSdk("MessageCenterSDK");
        preferences.edit().putBoolean(newMessageKey(msgType), true).apply();
    }

    /**
     * Clears only the system and news flags; the empty key used by other types is left as it is.
     */
    public void clearNewMessageFlags() {
        SdkRegistry.getInstance().initSdk("MessageCenterSDK");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(newMessageKey("system"), false);
        editor.putBoolean(newMessageKey("news"), false);
        editor.apply();
    }

    /**
     * Example: System and SYSTEM both give system_last_request_time, while null or any other
     * string gives all_last_request_time.
     */
    private static String lastRequestTimeKey(String msgType) {
        if ("system".equalsIgnoreCase(msgType)) {
            return "system_last_request_time";
        } else if ("news".equalsIgnoreCase(msgType)) {
            return "news_last_request_time";
        }
        return "all_last_request_time";
    }

    /**
     * Every type other than system and news maps to the empty key, so all such types read and
     * write one shared flag.
     */
    private static String newMessageKey(String msgType) {
        if ("system".equalsIgnoreCase(msgType)) {
            return "has_new_message_system";
        } else if ("news".equalsIgnoreCase(msgType)) {
            return "has_new_message_news";
        }
        return "";
    }

    /**
     * Plain concatenation with no case folding: news gives MsgListResult_news, while News gives a
     * different key.
     */
    public static String cacheKey(String msgType) {
        SdkRegistry.getInstance().initSdk("MessageCenterSDK");
        return "MsgListResult_" + msgType;
    }


    public void saveLocalMessage(LocalMessage localMessage) {
        SdkRegistry.getInstance().initSdk("MessageCenterSDK");
        // A null message fails here through the argument check before any row is built.
        LocalMessage copy = ArgumentChecks.checkNotNull(localMessage, "localMessage must not be null");

        DaoLocalMessage daoLocalMessage = new DaoLocalMessage();
        // The row's creation time is the moment of saving, not a time carried by the LocalMessage.
        daoLocalMessage.createTime = new CalendarDate().toMillis();
        daoLocalMessage.iconUrl = copy.getIconUrl();
        daoLocalMessage.imageUrl = copy.getImageUrl();
        daoLocalMessage.summary = copy.getSummary();
        daoLocalMessage.title = copy.getTitle();
        daoLocalMessage.type = copy.getType();
        daoLocalMessage.url = copy.getUrl();
        daoLocalMessage.save();
    }

}
