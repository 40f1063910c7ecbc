/*
 * Forwards analytics events to Point.logEvent, either by numeric key with a string value or by
 * event id with a message or a parameter map. trackInitialEvents registers a fixed set of numeric
 * keys with KeyRegistry, each under its own decimal string.
 */
package com.lanrovan.android.messagecentersdk.util;

import com.jalvotra.point.KeyRegistry;
import com.jalvotra.point.Point;

import java.util.Map;

public class PointTracker
{

    public PointTracker()
            {
                    }

    /**
     * Key-only events are sent with an empty string as their value, and long values are sent as
     * their decimal text.
     */
    public void track(int key)
    {
        track(key, "");
    }

    public void track(int key, long value)
    {
        track(key, String.valueOf(value));
    }

    public void track(int key, String value) {
        Point.logEvent(key, value);
    }

    public void track(String eventId, String message)
    {
        Point.logEvent(eventId, message);
    }

    public void track(String eventId, Map<String, String> params) {
        Point.logEvent(eventId, params);
    }

    public static void trackInitialEvents()
    {
        KeyRegistry.register(2176, String.valueOf(2176));
        KeyRegistry.register(2177, String.valueOf(2177));
        KeyRegistry.register(6279, String.valueOf(6279));
        KeyRegistry.register(6280, String.valueOf(6280));
        KeyRegistry.register(6281, String.valueOf(6281));
        KeyRegistry.register(6282, String.valueOf(6282));
        KeyRegistry.register(6284, String.valueOf(6284));
    }
}
