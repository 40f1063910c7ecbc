/*
 * Name and version pair; the constructor only assigns the two public fields, which stay mutable.
 */
package com.lanrovan.android.configsdk.vo;

/**
 * SDKConfig 中的一个 SDK：名称与版本
 */
public class SdkInfo {
    public String name;
    public String version;

    public SdkInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
