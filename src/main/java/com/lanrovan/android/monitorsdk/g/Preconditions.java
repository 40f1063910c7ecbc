package com.lanrovan.android.monitorsdk.g;

public class Preconditions {
    /**
     * Returns obj unchanged so it can be used inline. Throws NullPointerException carrying message
     * when obj is null.
     */
    public static <T> T checkNotNull(T obj, String message) {
        if(obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }
}
