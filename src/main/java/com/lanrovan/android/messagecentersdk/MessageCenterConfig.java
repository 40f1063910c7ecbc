/*
 * Holds message-center settings made through the nested builder: an enabled flag, a base URL and a
 * tab list. The builder sets only the URL, so a built config is enabled and its tab list is null.
 * Each getter first calls initSdk on the registry with the SDK name before returning its field.
 */
package com.lanrovan.android.messagecentersdk;

import com.lanrovan.android.SDKManager.core.SdkRegistry;

import java.util.ArrayList;

public class MessageCenterConfig {
    private boolean enabled;
    private String url;
    private ArrayList<MessageCenterActivity.TabData> tabs;

    {
        // Runs for every new instance, so a freshly built config starts enabled.
        enabled = true;
    }

    public boolean isEnabled() {
        SdkRegistry.getInstance().initSdk("MessageCenterSDK");
        return enabled;
    }

    public String getUrl() {
        SdkRegistry.getInstance().initSdk("MessageCenterSDK");
        return url;
    }

    public ArrayList<MessageCenterActivity.TabData> getTabs() {
        SdkRegistry.getInstance().initSdk("MessageCenterSDK");
        return tabs;
    }

    public static class ConfigBuilder {
        private MessageCenterConfig config;

        public ConfigBuilder() {
            config = new MessageCenterConfig();
        }

        public ConfigBuilder setUrl(String url) {
            config.url = url;
            return this;
        }

        /**
         * Returns the same instance the builder has been changing, so a later setUrl on this
         * builder still changes the returned config.
         */
        public MessageCenterConfig build() {
            return config;
        }
    }
}
