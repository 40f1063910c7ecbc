/*
 * Pairs a name with a version; the constructor only assigns the two public fields, which stay
 * mutable.
 */
package com.lanrovan.android.configsdk.vo;

/**
 * 当前使用的 SDK：名称与版本
 */
public class CurrentSDKInfo {
    public String name;
    public String version;

    public CurrentSDKInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
