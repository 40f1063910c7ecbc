/*
 * Three private fields with getters and no setters or constructor, so nothing in this class
 * assigns them and they stay null unless filled reflectively.
 */
package com.lanrovan.android.configsdk.vo;

/**
 * wax-info.json 的内容
 */
public class WaxInfos {

    private WaxApp waxApp;
    private String candleTaskID;
    private String baseCandleTaskID;

    public WaxApp getWaxApp() {
        return waxApp;
    }

    public String getCandleTaskID() {
        return candleTaskID;
    }

    public String getBaseCandleTaskID() {
        return baseCandleTaskID;
    }
}
