/*
 * Writes int-keyed events to the local user-action table, but only when enabled and when the key
 * is registered in KeyRegistry. Point sets its config during setup and calls track from
 * logEvent(int, String).
 */
package com.jalvotra.point.event;

import com.jalvotra.point.KeyRegistry;
import com.jalvotra.point.Point;
import com.jalvotra.point.db.UserActionRecord;
import com.jalvotra.point.state.BiConfig;
import com.lanrovan.lib.common.log.Logger;

public class BiEventTracker {
    private static BiEventTracker instance;

    /**
     * Null until Point's initializer sets it, so tracking is off before setup.
     */
    private BiConfig config;

    public boolean isEnabled() {
        return config != null && config.isEnabled();
    }

    public void setConfig(BiConfig config) {
        this.config = config;
    }

    private BiEventTracker() {

    }

    public static synchronized BiEventTracker getInstance() {
        if (instance == null) {
            instance = new BiEventTracker();
        }
        return instance;
    }

    /**
     * 将已注册的 key 对应的事件写入数据库
     *
     * @param key   BI key
     * @param param 事件参数
     */
    public void track(int key, String param) {
        if (isEnabled()) {
            // Events with unregistered keys are logged and dropped, so KeyRegistry.register must
            // run before such keys are logged.
            if (!KeyRegistry.isRegistered(key)) {
                Logger.error("PointBiEvent", "This key is not registered ！ ");
            } else {
                Logger.debug("PointBiEvent", "{key: " + key + ",value: " + param + "}");
                UserActionRecord userAction = new UserActionRecord();
                userAction.key = key;
                userAction.parameter = param;
                // Stored in seconds, so 12,345,678 ms becomes 12,345.
                userAction.time = System.currentTimeMillis() / 1000;
                // The uid column holds the app config's timestamp.
                userAction.uid = Point.getAppConfig().getTimestamp();
                Point.getDbHelper().insertUserAction(userAction);
            }
        }
    }
}
