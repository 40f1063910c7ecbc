/*
 * Defines a fixed reporting pipeline for subclasses to fill in. report() ignores null, has the
 * subclass fill the record, then sends it and logs it as the subclass decides.
 */
package com.lanrovan.android.monitorsdk.reporter;

import com.lanrovan.android.monitorsdk.config.ReporterConfig;

import java.util.Map;

/**
 * <p>描述：监控结果上报器基类</p >
 */
public abstract class BaseReporter<T> {
    protected ReporterConfig config;

    public BaseReporter(ReporterConfig config) {
        this.config = config;
    }

    public void report(T result) {
        if (result == null) {
            return;
        }

        // Filling happens first so that shouldSend and shouldLog judge the completed record.
        // Sending comes before logging, and both can run for the same record.
        fillData(result);

        if (shouldSend(result)) {
            onSend(result);
        }

        if (shouldLog(result)) {
            log(result);
        }
    }

    /**
     * 填充上报数据
     */
    protected abstract void fillData(T report);

    /**
     * 设置自定义数据
     *
     * @param customData
     */
    public abstract void setCustomData(Map<String, String> customData);

    /**
     * 判断当前结果是否需要发送
     *
     * @param report 待上报数据
     * @return true-需要发送，false-不需要发送
     */
    protected abstract boolean shouldSend(T report);

    /**
     * 发送报告结果
     */
    protected abstract void onSend(T report);

    /**
     * 判断当前结果是否需要记入本地日志
     *
     * @param report 待上报数据
     * @return true-需要记录，false-不需要记录
     */
    protected abstract boolean shouldLog(T report);

    /**
     * 本地记录
     *
     * @param report
     */
    protected abstract void log(T report);

}
