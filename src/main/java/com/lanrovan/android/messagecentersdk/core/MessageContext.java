/*
 * Holds the message center's process-wide objects as statics. init() creates the API client and
 * the profile store that the getters hand out, so it has to run before getService or
 * getProfileStore, which return null until then. Account data and the Android context are read
 * from the SdkManager instance on each call.
 */
package com.lanrovan.android.messagecentersdk.core;

import android.content.Context;

import com.lanrovan.android.messagecentersdk.MessageCenterManager;
import com.lanrovan.android.messagecentersdk.remote.MessageApi;
import com.lanrovan.lib.common.device.StringSanitizer;
import com.lanrovan.lib.common.sdk.AppInfoProvider;
import com.lanrovan.lib.common.sdk.SdkManager;

import org.msgpack.MessagePack;

public class MessageContext {
    private static final MessagePack msgPack = new MessagePack();
    private static MessageApi service;
    private static ProfileStore profileStore;

    public static void init(){
        service = new MessageApi();
        profileStore = new ProfileStore();
    }

    public static MessageApi getService() {
        return service;
    }

    public static ProfileStore getProfileStore() {
        return profileStore;
    }
    public static AppInfoProvider getAccount() {
        return SdkManager.getInstance().getExtractor();
    }

    public static MessagePack getMsgPack() {
        return msgPack;
    }

    public static Context getContext(){
        return SdkManager.getInstance().getContext();
    }

    /**
     * 切换用户了，重置信息
     */
    public synchronized static void resetForUser(){
        // Profile key 3 holds the account timestamp seen last. A different value, or none stored
        // yet, resets the manager and records the new value, so a repeat call for the same account
        // does nothing; synchronized keeps two callers from both resetting.
        String key = getProfileStore().getString(3);
        String value = String.valueOf(getAccount().getTimestamp());
        
        if (!StringSanitizer.isEqual(key, value)){
            MessageCenterManager.getInstance().reset();
            getProfileStore().putString(3, value);
        }
    }
}
