package com.lanrovan.lib.common.device;

/**
 * Null-safe string checks and clean-up.
 */
public class StringSanitizer {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * True for null, empty and whitespace-only text.
     */
    public static boolean isBlank(CharSequence str) {
        return str == null || str.toString().trim().length() == 0;
    }

    /**
     * Equal text, two nulls included.
     */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isSame(String a, String b) {
        return isEqual(a, b);
    }

    /**
     * Null becomes "", so the result can be shown or stored as is.
     */
    public static String sanitize(String str) {
        return str == null ? "" : str;
    }
}
