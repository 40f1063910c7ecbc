package com.lanrovan.lib.common.sdk;

/**
 * Host app facts handed to every SDK module through SdkManager.init.
 */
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

}
