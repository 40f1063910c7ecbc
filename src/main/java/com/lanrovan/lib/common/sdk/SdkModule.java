package com.lanrovan.lib.common.sdk;

import android.app.Application;

/**
 * Plug-in contract for one SDK. SdkManager calls init and then start when loading it, and later
 * forwards app foreground and background transitions.
 */
public interface SdkModule {

    /**
     * 进入前台的回调
     */
    void onForeground();

    /**
     * 进入后台的回调
     */
    void onBackground();

    /**
     * 初始化
     */
    void init(Application context, AppInfoProvider extractor, TokenErrorHandler updater);

    /**
     * 启动回调
     */
    void start(Application context);
}
