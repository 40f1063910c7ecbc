/*
 * Argument guards that throw with the caller's message. checkNotNull returns its argument when it
 * is non-null, so it can wrap an assignment.
 */
package com.lanrovan.android.monitorsdk.g;

public class Preconditions {
    public static <T> T checkNotNull(T obj, String message) {
        if(obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }

    /**
     * Throws IllegalArgumentException carrying message when expression is false.
     */
    public static void checkArgument(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }
}
