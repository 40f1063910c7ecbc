/*
 * Plain holder of public, mutable fields with no logic or validation; uid starts at 0 and each
 * String at null until assigned.
 */
package com.lanrovan.android.configsdk.vo;

/**
 * 请求配置时上报的设备与账号参数
 */
public class BaseParams {
    public String deviceID;
    public String manufacturer;
    public String model;
    public String mc;
    public String os;
    public String osVersion;
    public String token;
    public long uid;
    public String env;
    public String baseCandleTaskID;
    public String candleTaskID;
}
