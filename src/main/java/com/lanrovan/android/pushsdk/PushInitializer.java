/*
 * Starts the configured third-party push clients, but only when called from the app's main
 * process. init checks the config and detects the main process by matching this pid and the
 * package name against the running process list. It then initializes Getui with its service
 * classes and registers with Xiaomi push, each through a Condom-wrapped SDK context. After Xiaomi
 * registration, that client's internal logging is routed to the SDK logger, and its file logging
 * is switched by test mode.
 */
package com.lanrovan.android.pushsdk;

import android.app.ActivityManager;
import android.content.Context;

import com.igexin.sdk.PushManager;
import com.oasisfeng.condom.CondomContext;
import com.lanrovan.android.pushsdk.service.GeTuiIntentService;
import com.lanrovan.android.pushsdk.service.GeTuiPushService;
import com.lanrovan.android.pushsdk.util.Logger;
import com.lanrovan.android.monitorsdk.g.Preconditions;
import com.lanrovan.lib.common.sdk.SdkManager;

import java.util.List;

/**
 * 初始化推送服务
 * <P>注意：只能在主进程中调用。</P>
 */
public class PushInitializer {

    /**
     * 初始化推送服务
     * <P>注意：只能在主进程中正确初始化。</P>
     *
     * @param config 初始化推送配置项
     */
    public static void init(PushConfig config) {

        Preconditions.checkNotNull(config ,"");

        // Outside the main process, init silently does nothing and raises no error.
        if (isMainProcess()) {
            if (config.isGetuiEnabled()) {
                // Each client gets its own wrapper around the SDK context rather than the raw
                // context.
                CondomContext geTuiContext = CondomContext.wrap(SdkManager.getInstance().getContext(), "");
                PushManager.getInstance().initialize(geTuiContext, GeTuiPushService.class);
                PushManager.getInstance().registerPushIntentService(geTuiContext, GeTuiIntentService.class);
            }

            if (config.isXiaomiEnabled()) {
                CondomContext xiaoMiContent = CondomContext.wrap(SdkManager.getInstance().getContext(), "");
                com.xiaomi.mipush.sdk.MiPushClient.registerPush(xiaoMiContent, config.getAppId(), config.getAppKey());
                setupXiaomiPush();
            }
        }
    }

    private static void setupXiaomiPush() {
        com.xiaomi.channel.commonutils.logger.LoggerInterface newLogger = new com.xiaomi.channel.commonutils.logger.LoggerInterface() {
            @Override
            public void log(String content, Throwable t) {
                Logger.logDebug("", content, t);
            }

            @Override
            public void log(String content) {
                Logger.logDebug("", content);
            }
        };
        com.xiaomi.mipush.sdk.Logger.setLogger(SdkManager.getInstance().getContext(), newLogger);
        // Push file logging is on only in test mode, matching Logger, which is silent outside test
        // mode.
        if (SdkManager.getInstance().getExtractor().isTestMode()) {
            com.xiaomi.mipush.sdk.Logger.enablePushFileLog(SdkManager.getInstance().getContext());
        } else {
            com.xiaomi.mipush.sdk.Logger.disablePushFileLog(SdkManager.getInstance().getContext());
        }
    }

    private static boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) SdkManager.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        // A null list from the system is treated as not the main process, so init skips all setup.
        if (processInfos == null) {
            return false;
        }
        String mainProcessName = SdkManager.getInstance().getContext().getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            // The main process is the one whose name equals the package name exactly.
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }

        return false;
    }

}
