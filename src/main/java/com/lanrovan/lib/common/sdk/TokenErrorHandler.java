package com.lanrovan.lib.common.sdk;

/**
 * Host callback handed to every SDK module through SdkManager.init: token failures (codes 409,
 * 5004, 5005) and errors the SDKs report.
 */
public interface TokenErrorHandler {

    /**
     * Token失效，处理完成后通过listener回调结果
     */
    void handleTokenError(int code, String msg, RefreshListener listener);

    /**
     * Token失效，不需要结果
     */
    void handleTokenErrorCode(int code, String msg);

    /**
     * SDK内部异常上报
     */
    void onException(Throwable e);

    interface RefreshListener {
        void onResult(int code, String msg);
    }
}
