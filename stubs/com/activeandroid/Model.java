/*
 * Columns come from public, non-static, non-transient fields, superclasses included up to Model,
 * not from ActiveAndroid's @Table and @Column annotations, and the table is always the simple
 * class name.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ActiveAndroid's Model (the library is not served): a model class is a table named
 * after the class, with an "Id" primary key and one column per public instance field of the same
 * name.
 */
public abstract class Model {
    private Long mId;

    public final Long getId() {
        return mId;
    }

    /** Inserts the row, or updates it once it has an id; returns the id. */
    public final Long save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                String name = field.getName();
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).longValue());
                } else {
                    // Any other type is stored as its toString() and load never reads it back,
                    // where ActiveAndroid stores a referenced model by its id.
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = tableName(getClass());
        if (mId == null) {
            mId = ActiveAndroid.getDatabase().insert(table, null, values);
        } else {
            ActiveAndroid.getDatabase().update(table, values, "Id=?", new String[]{String.valueOf(mId)});
        }
        return mId;
    }

    public static void delete(Class<? extends Model> type, long id) {
        ActiveAndroid.getDatabase().delete(tableName(type), "Id=?", new String[]{String.valueOf(id)});
    }

    public static String tableName(Class<?> type) {
        return type.getSimpleName();
    }

    static String createTableSql(Class<? extends Model> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName(type))
                .append("\" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(type)) {
            Class<?> t = field.getType();
            String sqlType = t == String.class ? "TEXT"
                    : (t == double.class || t == float.class || t == Double.class || t == Float.class) ? "REAL" : "INTEGER";
            sql.append(", \"").append(field.getName()).append("\" ").append(sqlType);
        }
        return sql.append(")").toString();
    }

    /** Builds a model from the current row of the cursor. */
    public static <T extends Model> T load(Class<T> type, Cursor cursor) {
        try {
            T model = type.getDeclaredConstructor().newInstance();
            ((Model) model).mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
            for (Field field : columns(type)) {
                int index = cursor.getColumnIndex(field.getName());
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> t = field.getType();
                if (t == String.class) {
                    field.set(model, cursor.getString(index));
                } else if (t == boolean.class || t == Boolean.class) {
                    field.set(model, cursor.getLong(index) != 0);
                } else if (t == int.class || t == Integer.class) {
                    field.set(model, cursor.getInt(index));
                } else if (t == long.class || t == Long.class) {
                    field.set(model, cursor.getLong(index));
                } else if (t == double.class || t == Double.class) {
                    field.set(model, cursor.getDouble(index));
                } else if (t == float.class || t == Float.class) {
                    field.set(model, cursor.getFloat(index));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isPublic(mod) && !Modifier.isStatic(mod) && !Modifier.isTransient(mod)) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
