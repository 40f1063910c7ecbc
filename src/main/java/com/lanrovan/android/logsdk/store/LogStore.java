package com.lanrovan.android.logsdk.store;

import com.lanrovan.android.logsdk.entry.LogEntry;

import java.util.List;

/**
 * 统计日志存储接口
 */
public interface LogStore {
    /**
     * 从存储中取出日志，但并不删除日志
     */
    public List<LogEntry> getLogs(int num);

    /**
     * 加日志保存到存储中去（先进先出）
     */
    public boolean saveLogs(List<LogEntry> logs);

    /**
     * 从存储中删除日志
     *
     * @return 实际删除条数
     */
    public int deleteLogs(List<LogEntry> logs);

    /**
     * 删除某一时间之前的日志
     *
     * @param field     time
     * @param timestamp late time for delete
     */
    public void deleteBefore(String field, String timestamp);

    /**
     * 返回当前存储的日志条数
     */
    public int count();

    /**
     * 删除最旧的若干条数据
     *
     * @param num 要删除的数量
     */
    public void trim(int num);
}
