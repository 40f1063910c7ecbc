/*
 * Forwards an event id and its attribute map unchanged to EventTracker.trackWithParams; subclasses
 * inherit dispatch for reporting.
 */
package com.lanrovan.android.ccmloginregister.activity.api;

import com.lanrovan.android.creditbaseui.tracking.EventTracker;

import java.util.HashMap;

public class CreditUiBridge {
    public void dispatch(String eventId, HashMap<String, String> attributes) {
        EventTracker.trackWithParams(eventId, attributes);
    }
}
