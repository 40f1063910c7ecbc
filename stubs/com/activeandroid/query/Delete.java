package com.activeandroid.query;

import com.activeandroid.Model;

/** Stand-in for ActiveAndroid's Delete query (the library is not served): DELETE FROM a model's table. */
public final class Delete {
    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
