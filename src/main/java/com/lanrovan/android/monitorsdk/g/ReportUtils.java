/*
 * Static helpers that compute the string values of report fields: stack text and a stack hash from
 * a throwable, app and device facts from the context and the platform, and custom data as text
 * lines. A lookup that fails gives an empty string instead of throwing, so a report can still be
 * built when one value is missing. The class also finds the launcher activity, checks network
 * state and passes on ConfigSDK's current SDK info.
 */
package com.lanrovan.android.monitorsdk.g;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.lanrovan.android.configsdk.ConfigSDK;
import com.lanrovan.android.configsdk.vo.CurrentSDKInfo;
import com.lanrovan.android.monitorsdk.data.ReportField;
import com.lanrovan.lib.common.sdk.SdkManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Values of the report fields: stacks and their hashes, app and device facts.
 */
public final class ReportUtils {

    private ReportUtils() {
    }

    /** The activity the launcher starts, or null. */
    public static String getLauncherActivity(Context context) {
        // Null when the package has no launcher entry, and both null checks carry that through to
        // a null result.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = intent == null ? null : intent.getComponent();
        return component == null ? null : component.getClassName();
    }

    /**
     * STACK_TRACE: the printed stack of {@code t}; STACK_TRACE_HASH: a hash of its frames without
     * the messages, so that the same fault gives the same hash. Other fields: "".
     */
    public static String buildField(ReportField field, Throwable t, Object extra) {
        // Without a throwable, every field is empty.
        if (t == null) {
            return "";
        }
        if (field == ReportField.STACK_TRACE) {
            StringWriter out = new StringWriter();
            PrintWriter writer = new PrintWriter(out);
            t.printStackTrace(writer);
            writer.flush();
            return out.toString();
        }
        if (field == ReportField.STACK_TRACE_HASH) {
            StringBuilder frames = new StringBuilder();
            // Walks the whole cause chain, so a wrapped exception hashes differently from its bare
            // cause. Line numbers are left out, so an edit that only shifts code keeps the same
            // hash.
            for (Throwable cause = t; cause != null; cause = cause.getCause()) {
                frames.append(cause.getClass().getName());
                for (StackTraceElement element : cause.getStackTrace()) {
                    frames.append(element.getClassName()).append(element.getMethodName());
                }
            }
            // String.hashCode can be negative, and toHexString prints its two's-complement form,
            // so -1 becomes ffffffff and no hash is longer than eight hex digits.
            return Integer.toHexString(frames.toString().hashCode());
        }
        return "";
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static CurrentSDKInfo getCurrentSdkInfo() {
        return ConfigSDK.getCurrentSdk();
    }

    /**
     * Any exception, such as a missing package entry, gives "", and so does a field not listed. A
     * null field makes the switch throw NullPointerException inside the try, so it also gives "".
     */
    public static String getReportValue(Context context, ReportField field) {
        try {
            switch (field) {
                case PACKAGE_NAME:
                    return context.getPackageName();
                case VERSION: {
                    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    return info.versionName;
                }
                case DEVICE_ID:
                    return SdkManager.getInstance().getDeviceId();
                case PHONE_MODEL:
                    return Build.MODEL;
                case BRAND:
                    return Build.BRAND;
                case AVAILABLE_MEM_SIZE: {
                    // Both memory fields are measured with StatFs as bytes of storage on the data
                    // partition.
                    StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
                    return String.valueOf(stat.getAvailableBytes());
                }
                case TOTAL_MEM_SIZE: {
                    StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
                    return String.valueOf(stat.getTotalBytes());
                }
                case USER_CRASH_DATE:
                    // Local time to the millisecond, with a numeric zone offset such as +0100.
                    return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH).format(new Date());
                default:
                    return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    /** "key = value" lines. */
    public static String buildCustomData(Map<String, String> customData) {
        // A null map gives an empty string. Entries follow the map's iteration order and each line
        // ends in a newline, so {a=1} gives "a = 1\n".
        StringBuilder text = new StringBuilder();
        if (customData != null) {
            for (Map.Entry<String, String> entry : customData.entrySet()) {
                text.append(entry.getKey()).append(" = ").append(entry.getValue()).append('\n');
            }
        }
        return text.toString();
    }
}
