/*
 * Reads app and device identity for the SDK layer. A numeric platform value comes from manifest
 * meta-data, and the market code comes first from the channel library and then from meta-data. The
 * version name comes from the package info. The device id is cached in shared preferences after
 * its first lookup, which tries the telephony id, then the hardware serial, then a random UUID.
 * Most lookup failures surface as the declared exceptions, which SdkManager catches.
 */
package com.lanrovan.lib.common.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.leon.channel.helper.ChannelReaderUtil;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

    private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        PackageManager manager = context.getPackageManager();
        return manager.getPackageInfo(context.getPackageName(), 0);
    }

    public static int getPlatform(Context context) throws PackageManager.NameNotFoundException, NullPointerException, NumberFormatException {
        if (context == null) return 0;
        final PackageManager instance = context.getPackageManager();
        ApplicationInfo applicationInfo = instance.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        // Returns 0 for a null context. Bundle.getInt yields 0 when PLATFORM is absent or not
        // stored as an int, so a string value such as "3" is then parsed to 3. A non-numeric
        // string throws NumberFormatException, and missing meta-data throws NullPointerException.
        int intPlatform = applicationInfo.metaData.getInt("PLATFORM");
        if (intPlatform <= 0) {
            String strPlatform = applicationInfo.metaData.getString("PLATFORM");
            if (!TextUtils.isEmpty(strPlatform)) {
                intPlatform = Integer.parseInt(strPlatform);
            } else {
                intPlatform = 0;
            }
        }
        return intPlatform;
    }

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        if (context == null) return "";
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo.versionName;
    }

    public static String getMarketCode(Context context) throws PackageManager.NameNotFoundException, NullPointerException, NumberFormatException {
        if (context == null) return "";
        // A channel from the channel library takes precedence; meta-data is consulted only when it
        // is empty.
        String strMarketCode = ChannelReaderUtil.getChannel(context);
        if (TextUtils.isEmpty(strMarketCode)) {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            try {
                // A non-empty string value is returned as is; anything else falls through to the
                // integer reading.
                strMarketCode = applicationInfo.metaData.getString("MARKET_CODE");
                if (!TextUtils.isEmpty(strMarketCode)) {
                    return strMarketCode;
                }
            } catch (Throwable e) { }
            // The integer value is left-padded with zeros to eight characters, e.g. 1234 becomes
            // "00001234". A missing key reads as 0 and gives "00000000". Values of eight or more
            // digits stay unchanged.
            strMarketCode = String.valueOf(applicationInfo.metaData.getInt("MARKET_CODE"));
            // 不足8位时左侧补0
            int suffix = strMarketCode.length();
            for (int i = suffix; i < 8; i++) {
                strMarketCode = "0" + strMarketCode;
            }
        }
        return strMarketCode;
    }

    /**
     * Get the device id.
     *
     * @return The device id.
     */
    public static String getDeviceId(Context context) {
        // The stored id is reused across launches. Only when none is stored is it derived once and
        // persisted with apply().
        SharedPreferences prefer = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        String result = prefer.getString("device_id", null);
        if (TextUtils.isEmpty(result)) {
            result = readDeviceId(context);
            prefer.edit().putString("device_id", result).apply();
        }
        return result;
    }

    private static String readDeviceId(Context context) {
        if (context == null) return "";

        try {
            // Any exception here, such as a missing phone permission, is swallowed so the serial
            // and UUID fallbacks still run.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            if (isValidDeviceId(imei)) {
                return imei;
            }
        } catch (Exception ignore) {
        }

        String uuid;
        // Android 2.3
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                && isValidDeviceId(Build.SERIAL) && !Build.UNKNOWN.equals(Build.SERIAL)) {
            // API 9 and above use the hardware serial when it is available; otherwise a random id.
            uuid = Build.SERIAL;
        } else {
            uuid = generateUuid();
        }
        return uuid;
    }

    public static boolean isValidDeviceId(String deviceId) {
        if (deviceId == null || "".equals(deviceId)) {
            return false;
        } else {
            // "0*" matches the whole string only when it consists solely of zeros, so an id like
            // "000000000000000" counts as invalid.
            Pattern p = Pattern.compile("0*");
            Matcher m = p.matcher(deviceId);
            return !m.matches();
        }
    }

    public static String generateUuid() {
        // The result is 32 hex characters, since the dashes of the random UUID are removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

}
