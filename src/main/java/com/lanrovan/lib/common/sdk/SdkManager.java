/*
 * Process-wide singleton that holds the host application, its AppInfoProvider and
 * TokenErrorHandler, and drives pluggable SDK modules. init must run first: it stores these and
 * starts the shared context holder and Volley queues. loadSdks then builds each module from its
 * factory class, initialises and starts it, and keeps it so foreground and background events can
 * be forwarded. Version, market code and device id are looked up lazily and cached, with lookup
 * exceptions reported to the handler.
 */
package com.lanrovan.lib.common.sdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.lanrovan.lib.common.device.AppUtils;
import com.lanrovan.lib.common.device.DebugUrlStore;
import com.lanrovan.lib.extension.app.AppContextHolder;
import com.lanrovan.lib.volleytools.VolleyTools;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SdkManager {

    private static final SdkManager instance = new SdkManager();
    /**
     * Static and hash-based, so a module is registered once per equals/hashCode identity and
     * forwarding order is unspecified.
     */
    private static final HashSet<SdkModule> callbacks = new HashSet<>();
    private Map<String, String> debugUrls;

    private Application application;
    private AppInfoProvider extractor;
    private TokenErrorHandler updater;

    private int versionCode;
    private String marketCode;
    private String versionName;
    private String deviceId;
    private boolean debugEnabled = false;

    private SdkManager() {
    }

    public static SdkManager getInstance() {
        return instance;
    }

    /**
     * Call before loadSdks, since modules receive whatever these fields hold at load time.
     */
    public void init(Application context, AppInfoProvider extractor, TokenErrorHandler updater) {
        this.application = context;
        this.extractor = extractor;
        this.updater = updater;
        // The libraries' shared context and request queues start with the SDKs.
        AppContextHolder.init(context);
        VolleyTools.init(context);
    }

    private void loadSdk(Class<? extends ModuleFactory> launcher) {
        if (launcher == null) return;

        try {
            // Factories are created reflectively and need an accessible no-argument constructor.
            // Any failure in creating, initialising or starting a module is printed and skipped,
            // and that module is not registered.
            ModuleFactory factory = launcher.newInstance();
            SdkModule module = factory.createModule();
            if (module != null) {
                module.init(application, extractor, updater);
                module.start(application);
                callbacks.add(module);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void loadSdks(List<Class<? extends ModuleFactory>> sdks) {
        if (sdks == null) return;
        for (Class<? extends ModuleFactory> item : sdks) {
            loadSdk(item);
        }
    }

    public Context getContext() {
        return application;
    }

    public AppInfoProvider getExtractor() {
        return extractor;
    }

    public TokenErrorHandler getUpdater() {
        return updater;
    }

    public int getVersionCode() {
        // 0 doubles as "not yet read", so a platform value of 0 is looked up again on every call.
        if (versionCode > 0) return versionCode;
        try {
            versionCode = AppUtils.getPlatform(application);
        } catch (Throwable e) {
            if (updater != null) {
                updater.onException(e);
            }
        }
        return versionCode;
    }

    public String getVersionName() {
        if (!TextUtils.isEmpty(versionName)) return versionName;
        try {
            versionName = AppUtils.getVersionName(application);
        } catch (Throwable e) {
            if (updater != null) {
                updater.onException(e);
            }
            // Failures return "unknow" without caching it, so the next call retries.
            return "unknow";
        }
        return versionName;
    }

    public String getMarketCode() {
        if (!TextUtils.isEmpty(marketCode)) return marketCode;
        try {
            marketCode = AppUtils.getMarketCode(application);
        } catch (Throwable e) {
            if (updater != null) {
                updater.onException(e);
            }
            return "unknow";
        }
        return marketCode;
    }

    public Map<String, String> getDebugUrls() {
        // Every call merges stored overrides into the map given to setDebugUrls, changing it in
        // place when set, and saves the result while debug is enabled.
        return DebugUrlStore.merge(application, debugUrls);
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public void setDebugUrls(Map<String, String> debugUrls) {
        this.debugUrls = debugUrls;
    }

    public String getDeviceId() {
        if (!TextUtils.isEmpty(deviceId)) return deviceId;
        deviceId = AppUtils.getDeviceId(application);
        return deviceId;
    }

    public void onForeground() {
        for (SdkModule item : callbacks) {
            item.onForeground();
        }
    }

    public void onBackground() {
        for (SdkModule item : callbacks) {
            item.onBackground();
        }
    }
}
