package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ActiveAndroid's From clause (the library is not served): a WHERE clause with its
 * arguments, run as a select or a delete on the model's table.
 */
public final class From {
    private final Class<? extends Model> type;
    private final boolean delete;
    private String where;
    private String[] args;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From where(String clause, Object... args) {
        this.where = clause;
        this.args = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            this.args[i] = String.valueOf(args[i]);
        }
        return this;
    }

    /** Selected rows as models; for a Delete, removes the rows and returns an empty list. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        List<T> result = new ArrayList<T>();
        String table = "\"" + Model.tableName(type) + "\"";
        if (delete) {
            ActiveAndroid.getDatabase().delete(table, where, args);
            return result;
        }
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery(
                "SELECT * FROM " + table + (where == null ? "" : " WHERE " + where), args);
        try {
            while (cursor.moveToNext()) {
                result.add((T) Model.load(type, cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public <T extends Model> T executeSingle() {
        List<T> rows = execute();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
