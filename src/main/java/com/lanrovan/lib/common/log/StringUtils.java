/*
 * Null-safe emptiness check: true for null or zero length.
 */
package com.lanrovan.lib.common.log;

public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return isNull(str) || str.length() == 0;
    }

    public static boolean isNull(Object obj) {
        return obj == null;
    }
}
