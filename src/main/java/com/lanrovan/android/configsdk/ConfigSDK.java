/*
 * Keeps one ConfigCacheManager per project name in a static map: scheduleTask creates or
 * reconfigures a project's manager and starts it, and the cache getters read from that same
 * manager. Every public entry point first calls SdkRegistry initSdk("ConfigSDK"). updateCurrentSdk
 * looks a name up, possibly asynchronously, through SdkInfoLoader, checking the wax list before
 * the mod list, and stores the match in currentSdk for getCurrentSdk to return. getWaxInfos parses
 * wax-info.json from assets once and keeps the result, and getProjectDir uses its candle task ID
 * to build a per-project, per-version config directory.
 */
package com.lanrovan.android.configsdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.lanrovan.android.SDKManager.core.SdkRegistry;
import com.lanrovan.android.configsdk.sdkinfo.SdkInfoLoader;
import com.lanrovan.android.configsdk.cache.ConfigCacheManager;
import com.lanrovan.android.configsdk.vo.CacheData;
import com.lanrovan.android.configsdk.vo.CurrentSDKInfo;
import com.lanrovan.android.configsdk.vo.SDKInfoManage;
import com.lanrovan.android.configsdk.vo.SdkInfo;
import com.lanrovan.android.configsdk.vo.WaxInfo;
import com.lanrovan.android.configsdk.vo.WaxInfos;
import com.lanrovan.android.trinityconfig.storage.ConfigFiles;
import com.lanrovan.lib.common.device.FileUtils;
import com.lanrovan.lib.common.sdk.SdkManager;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

/**
 * ConfigSDK
 * <p/>
 * ConfigSDK 按项目名管理配置任务。
 */
public class ConfigSDK {

    /**
     * Keyed by ScheduleConfig.projectName, so a later scheduleTask for the same project reaches
     * the same manager. The cache getters return null for any name not yet scheduled.
     */
    static Map<String,ConfigCacheManager> tasks = new HashMap<>();
    /**
     * Written from updateCurrentSdk's subscriber, which can run after that call has returned. It
     * is null when the name was empty or matched no entry.
     */
    private static CurrentSDKInfo currentSdk = null;
    /**
     * Volatile because getWaxInfos reads it outside the lock during double-checked initialization.
     * It stays null if parsing fails, so the next call tries the asset again.
     */
    protected static volatile WaxInfos waxInfos = null;

    /**
     * 添加或更新任务并启动
     */
    public static void scheduleTask(ScheduleConfig scheduleConfig) {
        SdkRegistry.getInstance().initSdk("ConfigSDK");
        ConfigCacheManager task = tasks.get(scheduleConfig.projectName);
        // The first schedule for a name builds a manager. Later ones pass the new config to the
        // existing manager, and start runs on both paths.
        if (task == null) {
            task = new ConfigCacheManager(scheduleConfig);
            tasks.put(scheduleConfig.projectName,task);
        } else {
            task.updateConfiguration(scheduleConfig);
        }
        task.start();
    }

    /**
     * 获取当前可用的cache
     */
    public static CacheData getCacheData(String projectName) {
        SdkRegistry.getInstance().initSdk("ConfigSDK");
        ConfigCacheManager task = tasks.get(projectName);
        if (task != null) {
            // A failed read is swallowed, so the caller sees null here just as for an unknown
            // project.
            try {
                return task.readCache();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * 获取项目cache列表
     */
    public static List<CacheData> getCacheList(String projectName) {
        SdkRegistry.getInstance().initSdk("ConfigSDK");
        ConfigCacheManager task = tasks.get(projectName);
        if (task != null) {
            // As in getCacheData, a read failure gives null rather than an empty list.
            try {
                return task.readAllCaches();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * 获取系统上下文
     * @return Context
     */
    public static Context getContext() {
        SdkRegistry.getInstance().initSdk("ConfigSDK");
        return SdkManager.getInstance().getContext();
    }

    /**
     * 根据sdk name更新当前的sdk versionName
     */
    public static void updateCurrentSdk(final String sdkName) {
        SdkRegistry.getInstance().initSdk("ConfigSDK");
        // A null or empty name clears the current SDK at once, with no loading.
        if (TextUtils.isEmpty(sdkName)) {
            currentSdk = null;
            return;
        }
        // If the loader already holds cached info, currentSdk is set before subscribe returns.
        // Otherwise it is set once the zipped load finishes, so getCurrentSdk called right after
        // may still return the earlier value.
        SdkInfoLoader.getInstance().loadSdkInfo().subscribe(new Subscriber<SDKInfoManage>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Load errors are only printed, and currentSdk keeps whatever value it had.
                e.printStackTrace();
            }

            @Override
            public void onNext(SDKInfoManage sdkInfoManage) {
                applySdkInfo(sdkInfoManage);
            }

            public void applySdkInfo(SDKInfoManage sdkInfoManage) {
                // A null result leaves currentSdk untouched.
                if(sdkInfoManage != null) {
                    // Wax entries are searched first. The loader removes wax names from modList,
                    // so a name normally matches in at most one list.
                    for(WaxInfo waxInfo : sdkInfoManage.waxList) {
                        if (sdkName.equals(waxInfo.name)) {
                            currentSdk = new CurrentSDKInfo(waxInfo.name, waxInfo.version);
                            return;
                        }
                    }
                    for(SdkInfo sdkInfo : sdkInfoManage.modList) {
                        if (sdkName.equals(sdkInfo.name)) {
                            currentSdk = new CurrentSDKInfo(sdkInfo.name, sdkInfo.version);
                            return;
                        }
                    }
                    // Reached only when the name is in neither list, which clears any earlier
                    // match.
                    currentSdk = null;
                }
            }
        });
    }

    /**
     * 获取当前的sdk信息
     * @return CurrentSDKInfo
     */
    public static CurrentSDKInfo getCurrentSdk() {
        SdkRegistry.getInstance().initSdk("ConfigSDK");
        return currentSdk;
    }

    /**
     * 读取 wax-info.json 中的版本信息
     * @return WaxInfos
     */
    public static WaxInfos getWaxInfos() {
        SdkRegistry.getInstance().initSdk("ConfigSDK");
        // Double-checked locking: the unsynchronized read avoids the lock once the value is set,
        // and the second check stops two threads from both parsing the asset.
        if (waxInfos == null) {
            synchronized (ConfigSDK.class) {
                if (waxInfos == null) {
                    Application application = (Application)getContext().getApplicationContext();
                    try {
                        InputStream is = application.getResources().getAssets().open("wax-info.json");
                        byte[] bytes = FileUtils.readStream(is);
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        waxInfos = gson.fromJson(new String(bytes), WaxInfos.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return waxInfos;
    }

    /**
     * 获取项目根目录
     * @param projectName 项目名称
     * @return 项目目录
     */
    public static synchronized File getProjectDir(String projectName) {
        SdkRegistry.getInstance().initSdk("ConfigSDK");
        String dirName = buildDirName(projectName);
        Application application = (Application) getContext().getApplicationContext();
        return ConfigFiles.getConfigDir(application, dirName);
    }

    // 目录格式：项目名/版本名/candleTaskID
    private static String buildDirName(String projectName) {
        // Defaults to "0" when wax info or its candle task ID is missing. For example, project
        // "home" with version name "1.2" and no wax info gives "home/1.2/0".
        String candleTaskID = "0";
        if(getWaxInfos() != null && getWaxInfos().getCandleTaskID() != null) {
            candleTaskID = getWaxInfos().getCandleTaskID();
        }
        return projectName + "/" + SdkManager.getInstance().getVersionName() + "/" + candleTaskID;
    }

}
