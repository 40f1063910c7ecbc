/*
 * Singleton whose two track methods accept an event and do nothing with it. Point calls it
 * alongside the other trackers.
 */
package com.jalvotra.point.event;

import java.util.Map;

public class EmptyEventTracker {
    private static EmptyEventTracker instance;

    private EmptyEventTracker() {
    }

    public static synchronized EmptyEventTracker getInstance() {
        if (instance == null) {
            instance = new EmptyEventTracker();
        }
        return instance;
    }

    public void track(String key, String param) {

    }

    public void track(String key, Map<String, String> param) {

    }
}
