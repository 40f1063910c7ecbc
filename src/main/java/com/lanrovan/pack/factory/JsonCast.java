/*
 * Serialises message values to UTF-8 JSON with one Gson instance and reads them back. A single
 * value is written as itself and a list as a JSON array, which the array reader splits by
 * position. Date values use the adapter below in both directions.
 */
package com.lanrovan.pack.factory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * The JSON data type: Gson, dates as milliseconds like msgpack-lite.
 */
public class JsonCast implements Cast {
    /**
     * Writes a Date as epoch milliseconds, for example 1000 ms after the epoch as 1000, and reads
     * a number back the same way; JSON null maps to null both ways.
     */
    private static final TypeAdapter<Date> DATE = new TypeAdapter<Date>() {
        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value.getTime());
            }
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return new Date(in.nextLong());
        }
    };

    private final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, DATE).create();

    @Override
    public byte[] cast(Object[] values, boolean single) {
        return gson.toJson(single ? values[0] : values).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public Object cast(byte[] body, Type type) {
        return gson.fromJson(new String(body, StandardCharsets.UTF_8), type);
    }

    @Override
    public Object[] cast(byte[] body, Type[] types) {
        // Example: body [1,"a"] with types {int, String} gives {1, "a"}. More types than items
        // throws IndexOutOfBoundsException, and extra items are ignored.
        JsonArray items = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonArray();
        Object[] result = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            result[i] = gson.fromJson(items.get(i), types[i]);
        }
        return result;
    }
}
