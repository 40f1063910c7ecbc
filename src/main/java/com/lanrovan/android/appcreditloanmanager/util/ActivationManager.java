/*
 * Does nothing once the Activation preference is true. Otherwise it asks ActivateRequester to
 * activate, and sets the preference only when the server answers with a response.
 */
package com.lanrovan.android.appcreditloanmanager.util;

import com.android.volley.Response;
import com.lanrovan.android.appcreditloanmanager.activation.ActivateRequester;
import com.lanrovan.android.appcreditloanmanager.activation.model.ActivateResponse;
import com.lanrovan.lib.wacvolley.toolbox.WacError;
import com.lanrovan.lib.wacvolley.toolbox.WacErrorListener;

/**
 * Activates this install once at application start: until the "Activation" flag is kept, it
 * reports the install to the activation server.
 */
public class ActivationManager {
    public static final String KEY_ACTIVATION = "Activation";

    public static void activate() {
        if (AppPreferences.getInstance().getBoolean(KEY_ACTIVATION, false)) {
            return;
        }
        // Needs AppContext.setApplication to have run; a call made while a request is pending
        // joins that request instead of sending another.
        ActivateRequester.getInstance(AppContext.getApplication()).activate(new Response.Listener<ActivateResponse>() {
            @Override
            public void onResponse(ActivateResponse activateResponse) {
                // Only a response sets the flag; an error saves nothing, so the next activate call
                // sends again.
                AppPreferences.getInstance().saveBoolean(KEY_ACTIVATION, true);
            }
        }, new WacErrorListener() {
            @Override
            public void onErrorResponse(WacError volleyError) {
            }
        });
    }
}
