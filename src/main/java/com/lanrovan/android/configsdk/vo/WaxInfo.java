/*
 * Name and version pair; the constructor only assigns the two public fields, which callers may
 * still overwrite.
 */
package com.lanrovan.android.configsdk.vo;

/**
 * package.json waxList 中的一项：名称与版本
 */
public class WaxInfo {
    public String name;
    public String version;

    public WaxInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
