package com.lanrovan.pack.factory;

import java.lang.reflect.Type;

/**
 * Turns values into a message body of one data type and back.
 */
public interface Cast {
    /** Writes the values as one list, or values[0] alone when single. */
    byte[] cast(Object[] values, boolean single) throws Exception;

    /** Reads a body written from a single value, as the given type. */
    Object cast(byte[] body, Type type) throws Exception;

    /** Reads a body written from a list of values, each item as its type. */
    Object[] cast(byte[] body, Type[] types) throws Exception;
}
