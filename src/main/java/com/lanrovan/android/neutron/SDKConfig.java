/*
 * Builds a raw map from module name to a two-string array, rebuilt for each new instance.
 */
package com.lanrovan.android.neutron;

import java.util.HashMap;

/**
 * SDK依赖配置文件
 */
public class SDKConfig {
    public HashMap sdkList = new HashMap<>();

    @SuppressWarnings("unchecked")
    public SDKConfig() {
        // Element 0 repeats the map key; element 1 holds the version string.
        sdkList.put("sdk-message", new String[]{"sdk-message", "4.1.0"});
        sdkList.put("sdk-share", new String[]{"sdk-share", "3.4.3"});
        sdkList.put("sdk-ccm-loginregister", new String[]{"sdk-ccm-loginregister", "2.0.20"});
        sdkList.put("sdk-user", new String[]{"sdk-user", "2.0.15"});
        sdkList.put("sdk-ccm-request-sdk", new String[]{"sdk-ccm-request-sdk", "1.0.3-SNAPSHOT"});
    }
}
