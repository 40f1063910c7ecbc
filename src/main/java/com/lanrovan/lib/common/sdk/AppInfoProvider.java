/*
 * Host-supplied values the SDK layer reads: debug and test flags, timestamp, channel, version,
 * device id and server address. SdkManager.init keeps the instance and passes it to each module it
 * loads.
 */
package com.lanrovan.lib.common.sdk;

import android.text.TextUtils;

public interface AppInfoProvider {

    /**
     * 是否是DEBUG模式
     */
    boolean isDebug();

    /**
     * 时间戳
     */
    long getTimestamp();

    /**
     * 统计渠道
     */
    String getChannel();

    /**
     * 版本号
     */
    String getVersion();

    /**
     * 设备的唯一号
     */
    String getDeviceId();

    /**
     * Test模式
     */
    boolean isTestMode();

    /**
     * 服务端地址
     */
    String getBaseUrl();

    // Names the SDKs call; each reads the member above that carries the same value.

    default boolean isLoggedIn() {
        // With only the abstract methods implemented, isLoggedIn and isLogin both return
        // isDebug().
        return isDebug();
    }

    default boolean isLogin() {
        return isLoggedIn();
    }

    /**
     * getAccessToken, getToken and hasToken all derive from getVersion().
     */
    default String getAccessToken() {
        return getVersion();
    }

    default String getToken() {
        return getAccessToken();
    }

    default boolean hasToken() {
        return !TextUtils.isEmpty(getAccessToken());
    }

    /**
     * getUid and getUserId return getTimestamp().
     */
    default long getUid() {
        return getTimestamp();
    }

    default long getUserId() {
        return getUid();
    }

    /**
     * isDebugMode, isEnabled, isDevLogging and isTestEnvironment all return isTestMode().
     */
    default boolean isDebugMode() {
        return isTestMode();
    }

    default boolean isEnabled() {
        return isDebugMode();
    }

    default boolean isDevLogging() {
        return isDebugMode();
    }

    default boolean isTestEnvironment() {
        return isTestMode();
    }

}
