/*
 * Holds the settings passed to ConfigSDK.scheduleTask, where projectName also serves as the key of
 * the task map. The constructor creates an empty params map, so callers can add entries without a
 * null check.
 */
package com.lanrovan.android.configsdk;

import java.util.HashMap;
import java.util.Map;

public class ScheduleConfig {

    /**
     * 运行时机
     */
    public enum TriggerType {
        FOREGROUND,
        RUNTIME
    }

    /**
     * 下载任务的项目名，用于文件生成目录
     */
    public String projectName;

    /**
     * 构造参数
     */
    public Map<String, String> params;

    /**
     * 通知Tag
     */
    public String tag;

    /**
     * 下载任务的运行时机
     */
    public TriggerType type;

    /**
     * 下载任务的延迟时间
     */
    public long delay;

    /**
     * 回调监听器
     */
    public rx.functions.Action1<String> listener;

    public ScheduleConfig() {
        params = new HashMap<>();
    }
}
