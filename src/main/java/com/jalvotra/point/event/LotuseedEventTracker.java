/*
 * Sends string-keyed events and page views to AnalyticsImpl when its config is enabled. Before
 * each event it logs in again with the app's channel if that channel changed. It also adds a
 * session id and a default event type to the parameters. Point sets the config and debug flag
 * during setup, and with debug on each event is also copied to AnalyticsReporter under the
 * config's app key.
 */
package com.jalvotra.point.event;

import android.text.TextUtils;

import com.talmetec.core.AnalyticsImpl;
import com.jalvotra.point.Point;
import com.jalvotra.point.analytics.AnalyticsReporter;
import com.jalvotra.point.state.LotuseedConfig;
import com.lanrovan.android.point.SessionManager;
import com.lanrovan.lib.common.device.StringSanitizer;
import com.lanrovan.lib.common.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class LotuseedEventTracker {
    private static LotuseedEventTracker instance;

    private LotuseedConfig config;

    /**
     * Last channel passed to AnalyticsImpl.login. It starts null, so the first tracked event
     * always logs in.
     */
    private String lastUserId;

    private boolean debugEnabled = false;

    private LotuseedEventTracker() {
    }

    public boolean isEnabled() {
        return config != null && config.isEnabled();
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public void setConfig(LotuseedConfig config) {
        this.config = config;
    }

    public static synchronized LotuseedEventTracker getInstance() {
        if (instance == null) {
            instance = new LotuseedEventTracker();
        }
        return instance;
    }

    public void track(String key, String param) {
        // A non-empty param becomes {"param": value}, and an empty or null one sends an empty map.
        Map<String, String> mShareMap = new HashMap<>();
        if (!TextUtils.isEmpty(param)) {
            mShareMap.put("param", param);
        }
        track(key, mShareMap);
    }

    public void track(String key, Map<String, String> param) {
        if (isEnabled()) {
            if (StringSanitizer.isEmpty(key)) {
                Logger.error("PointLotuseedEvent", "The key is null");
            } else {
                Logger.debug("PointLotuseedEvent", "{key: " + key + ",value: " + param + "}");
                // Login runs only when the channel differs from the last one seen, so it happens
                // once per channel change rather than once per event.
                if (!StringSanitizer.isEqual(lastUserId, Point.getAppConfig().getChannel())) {
                    lastUserId = Point.getAppConfig().getChannel();
                    AnalyticsImpl.login(lastUserId);
                    Logger.debug("PointSDK", "onLogin:" + Point.getAppConfig().getChannel());
                }
                if (param == null) {
                    param = new HashMap<>();
                }
                // The caller's map is changed in place. session_id always overwrites any value the
                // caller set, while event_type becomes "event" only when the caller did not set
                // one.
                param.put("session_id", SessionManager.getInstance().getSessionId());
                if (!param.containsKey("event_type")) {
                    param.put("event_type", "event");
                }
                AnalyticsImpl.trackEventMap(key, param);

                if (debugEnabled) {
                    // Copied so the reporter gets its own map rather than the one already passed
                    // to AnalyticsImpl.
                    HashMap<String, String> map = new HashMap<>(param);
                    AnalyticsReporter.getInstance().logEvent(config.getAppKey(), key, map);
                }

            }
        }
    }

    public void beginPage(String key, String value) {
        if (isEnabled()) {
            if (!StringSanitizer.isEmpty(key)) {
                Logger.debug("Point Lotuseed ViewPage Begin : ", "{key: " + key + ",value: " + value + "}");
                // Example: key "home" with value "tab2" gives the page name "home,tab2", and an
                // empty value gives just "home".
                String paramStr = !StringSanitizer.isEmpty(value) ? "," + value : "";
                String event = key + (StringSanitizer.isEmpty(value) ? "" : paramStr);
                AnalyticsImpl.beginPageView(event);
            }
        }
    }

    public void endPage(String key) {
        if (isEnabled()) {
            if (!StringSanitizer.isEmpty(key)) {
                Logger.debug("Point Lotuseed ViewPage End : ", "{key: " + key + "}");
                // The page end is reported under the key alone, without any value suffix.
                AnalyticsImpl.endPageView(key);
            }
        }
    }
}
