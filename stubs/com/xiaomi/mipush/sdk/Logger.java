package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

/**
 * Stand-in for the MiPush SDK's Logger (the vendor's SDK is not served): the SDK's log lines go to
 * the logger the app sets; the push file log is on or off.
 */
public class Logger {

    private static LoggerInterface logger;
    private static boolean fileLog;

    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
    }

    public static void enablePushFileLog(Context context) {
        fileLog = true;
    }

    public static void disablePushFileLog(Context context) {
        fileLog = false;
    }

    static void log(String content) {
        if (logger != null) {
            logger.log(fileLog ? "[file] " + content : content);
        }
    }
}
