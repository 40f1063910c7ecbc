/*
 * Performs the one-time setup of the message center and keeps the config for later lookups. init
 * marks the SDK initialized in the registry, opens the ActiveAndroid database with three model
 * classes, fires the initial tracking events and initializes the message context. Only then does
 * it store the config and copy the config's enabled flag and optional base URL into the static
 * field and the API. getConfig fails through the argument check when no config has been stored.
 */
package com.lanrovan.android.messagecentersdk;

import android.content.Context;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.lanrovan.android.SDKManager.core.SdkRegistry;
import com.lanrovan.android.messagecentersdk.remote.MessageApi;
import com.lanrovan.android.messagecentersdk.core.ArgumentChecks;
import com.lanrovan.android.messagecentersdk.core.MessageContext;
import com.lanrovan.android.messagecentersdk.util.PointTracker;
import com.lanrovan.android.messagecentersdk.model.DaoLocalMessage;
import com.lanrovan.android.messagecentersdk.model.DaoMessage;
import com.lanrovan.android.messagecentersdk.model.DaoProfile;
import com.lanrovan.lib.common.sdk.SdkManager;

import java.util.ArrayList;

public class MessageCenterInitializer {
    private static MessageCenterConfig config;

    public static Context getContext() {
        SdkRegistry.getInstance().initSdk("MessageCenterSDK");
        return SdkManager.getInstance().getContext();
    }

    public static MessageCenterConfig getConfig() {
        SdkRegistry.getInstance().initSdk("MessageCenterSDK");
        ArgumentChecks.checkNotNull(config, "mMessageItemConfig is null, you are not init!");
        return config;
    }

    /**
     * Holds true before init; after init it mirrors the config's flag.
     */
    public static boolean enabled = true;

    public static void init(MessageCenterConfig config) {
        SdkRegistry.getInstance().markInitialized("MessageCenterSDK");
        ActiveAndroid.initialize(buildDatabaseConfiguration(getContext()));
        PointTracker.trackInitialEvents();
        MessageContext.init();

        // Stored after the database and context setup; a null config passes this line but makes
        // applyConfig throw when it reads the flag.
        MessageCenterInitializer.config = config;
        applyConfig();
    }

    private static void applyConfig() {
        enabled = config.isEnabled();
        // TextUtils.isEmpty treats null and empty alike, so either keeps the API's existing base
        // URL.
        if (!TextUtils.isEmpty(config.getUrl())) {
            MessageApi.setBaseUrl(config.getUrl());
        }
    }

    private static Configuration buildDatabaseConfiguration(Context context) {
        return new Configuration.Builder(context)
                .setDatabaseName("message.db")
                .setDatabaseVersion(2)
                .addModelClass(DaoMessage.class)
                .addModelClass(DaoProfile.class)
                .addModelClass(DaoLocalMessage.class)
                .create();
    }

    /**
     * Builds a new list on each call with two tabs, news and system, whose keys are the same type
     * strings the manager and item factory match on.
     */
    public static ArrayList<MessageCenterActivity.TabData> defaultTabs() {
        SdkRegistry.getInstance().initSdk("MessageCenterSDK");
        ArrayList<MessageCenterActivity.TabData> data = new ArrayList<>();
        data.add(new MessageCenterActivity.TabData("news", "推荐活动"));
        data.add(new MessageCenterActivity.TabData("system", "系统通知"));
        return data;
    }

}
