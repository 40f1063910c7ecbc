/*
 * Lists the six monitoring categories; ReporterManager caches one reporter per category and builds
 * reporters for four of them: ANR, custom error, network and performance.
 */
package com.lanrovan.android.monitorsdk.data;

public enum MonitorType {
    /**
     * 应用崩溃信息监控
     */
    MONITOR_APP_CRASH,
    /**
     * ANR监控
     */
    MONITOR_ANR,
    /**
     * 自定义错误监控
     */
    MONITOR_CUSTOM_ERROR,
    /**
     * 应用性能监控
     */
    MONITOR_PERFORMANCE,
    /**
     * 网络请求监控
     */
    MONITOR_NETWORK,
    /**
     * 内存泄漏监控
     */
    MONITOR_MEMORY_LEAK
    ;

}
