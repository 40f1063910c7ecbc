/*
 * Exposes a static log method that accepts a tag and a message string and returns without side
 * effects.
 */
package com.android.lanrovan.webview.util;

public class LogUtil {
    public static void log(String tag, String msg ) {
    }
}
