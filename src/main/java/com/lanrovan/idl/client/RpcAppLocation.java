/*
 * Process-wide map from app name to host prefix; RpcCall puts it at the start of each URL, and an
 * unregistered app yields null.
 */
package com.lanrovan.idl.client;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录微服务单元的地址映射
 */
public class RpcAppLocation {
    private static Map<String,String> hosts = new HashMap<String, String>();

    private RpcAppLocation() {

    }

    public static void put(String app, String host) {
        hosts.put(app, host);
    }

    public static String get(String app) {
        return hosts.get(app);
    }
}
