/*
 * Exposes one eagerly created, process-wide ConfigHolder whose ConfigData carries a version number
 * and a ratio.
 */
package com.android.wacai.webview;

public class ConfigHolder {

    private ConfigData data;

    private static ConfigHolder INSTANCE = new ConfigHolder();

    public ConfigData getData() {
        return data;
    }

    public static ConfigHolder getInstance() {
        return INSTANCE;
    }

    public static class ConfigData {
        public int version;
        public double ratio;
    }
}
