/*
 * Sends string-keyed events, page starts and page ends to MobclickAgent when its SwitchState is
 * on. The string-param event call and both page calls first sign the profile in again if the app's
 * channel has changed since the last sign-in. Point sets the switch during setup and supplies the
 * context and the channel.
 */
package com.jalvotra.point.event;

import com.jalvotra.point.Point;
import com.jalvotra.point.state.SwitchState;
import com.umeng.analytics.MobclickAgent;
import com.lanrovan.lib.common.device.StringSanitizer;
import com.lanrovan.lib.common.log.Logger;

import java.util.Map;

public class UmengEventTracker {
    /**
     * Created eagerly when the class loads, so getInstance needs no lock.
     */
    private static UmengEventTracker instance = new UmengEventTracker();

    private SwitchState config;
    /**
     * Last channel passed to onProfileSignIn. It starts null, so the first call that checks it
     * signs in.
     */
    private String lastUserId;

    private UmengEventTracker() {
    }

    public void setConfig(SwitchState config) {
        this.config = config;
    }

    public static UmengEventTracker getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return config != null && config.isEnabled();
    }

    public synchronized void track(String key, String param) {
        if (isEnabled()) {
            if (!StringSanitizer.isEmpty(key)) {
                Logger.debug("PointUmengEvent", "{key: " + key + ",value: " + param + "}");
                if (!StringSanitizer.isEqual(lastUserId, Point.getAppConfig().getChannel())) {
                    lastUserId = Point.getAppConfig().getChannel();
                    MobclickAgent.onProfileSignIn(lastUserId);
                }
                // The param is only logged, and the event is sent under the key alone.
                MobclickAgent.onEvent(Point.getContext(), key);
            }
        }
    }

    public synchronized void track(String key, Map<String, String> param) {
        if (isEnabled()) {
            if (StringSanitizer.isEmpty(key)) {
                Logger.error("PointFlurryEvent", "The key is null");
            } else {
                Logger.debug("PointFlurryEvent", "{key: " + key + ",value: " + param + "}");
                // A null or empty map sends the event with no attributes.
                if (param == null || param.isEmpty()) {
                    MobclickAgent.onEvent(Point.getContext(), key);
                } else {
                    MobclickAgent.onEvent(Point.getContext(), key, param);
                }
            }
        }
    }

    public void beginPage(String key, String value) {
        if (isEnabled()) {
            if (!StringSanitizer.isEmpty(key)) {
                Logger.debug("Point Umeng ViewPage Begin : ", "{key: " + key + ",value: " + value + "}");
                if (!StringSanitizer.isEqual(lastUserId, Point.getAppConfig().getChannel())) {
                    lastUserId = Point.getAppConfig().getChannel();
                    MobclickAgent.onProfileSignIn(lastUserId);
                }
                // The value is only logged, and the page is started under the key alone.
                MobclickAgent.onPageStart(key);
            }
        }
    }

    public void endPage(String key) {
        if (isEnabled()) {
            if (!StringSanitizer.isEmpty(key)) {
                Logger.debug("Point Umeng ViewPage End : ", "{key: " + key + "}");
                if (!StringSanitizer.isEqual(lastUserId, Point.getAppConfig().getChannel())) {
                    lastUserId = Point.getAppConfig().getChannel();
                    MobclickAgent.onProfileSignIn(lastUserId);
                }
                MobclickAgent.onPageEnd(key);
            }
        }
    }
}
