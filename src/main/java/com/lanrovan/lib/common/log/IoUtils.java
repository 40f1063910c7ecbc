/*
 * closeQuietly closes a possibly null Closeable and logs an IOException instead of throwing it.
 * assertTrue throws AssertionError with the given message when the condition is false.
 */
package com.lanrovan.lib.common.log;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Logger.warn("Closeable", "Cannot close" + closeable.getClass().getSimpleName(), e);
            }
        }
    }

    public static void assertTrue(boolean expression, String failedMessage) {
        if (!expression) {
            throw new AssertionError(failedMessage);
        }
    }

}
