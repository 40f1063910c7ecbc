/*
 * Sends the device id, model, package name and SDK level as JSON to the activation server of the
 * build type. Calls that arrive while a request is pending are merged: activate queues each
 * caller's two listeners, and only the first queued caller sends. When the response or error
 * listener fires, it takes and clears both queues before notifying the callers it took. One
 * instance, holding the application context, serves the app.
 */
package com.lanrovan.android.appcreditloanmanager.activation;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.android.volley.Response;
import com.lanrovan.android.appcreditloanmanager.BuildConfig;
import com.lanrovan.android.appcreditloanmanager.activation.model.ActivateResponse;
import com.lanrovan.lib.volleytools.VolleyTools;
import com.lanrovan.lib.wacvolley.builder.JsonObjectRequestBuilder;
import com.lanrovan.lib.wacvolley.toolbox.WacError;
import com.lanrovan.lib.wacvolley.toolbox.WacErrorListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports this install to the activation server once (device, model, package and version).
 */
public class ActivateRequester {
    /**
     * Created on the first getInstance call; the context passed to later calls is ignored.
     */
    private static ActivateRequester instance;

    private final Context context;

    /** The listeners of the request on its way; a second call meanwhile waits for the same answer. */
    private final List<Response.Listener<ActivateResponse>> waiting = new ArrayList<>();

    /** The error listeners of the same callers, in the same order. */
    private final List<WacErrorListener> waitingErrors = new ArrayList<>();

    private ActivateRequester(Context context) {
        // The application context, so the singleton does not keep the caller's activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized ActivateRequester getInstance(Context context) {
        if (instance == null) {
            instance = new ActivateRequester(context);
        }
        return instance;
    }

    /** The activation server of this build type, on the same hosts as the home page. */
    public static String getActivateUrl() {
        // BuildConfig.BUILD_TYPE is "debug" here, which matches neither name, so the last URL is
        // returned; only "release" and "stage" pick the others.
        if ("release".equals(BuildConfig.BUILD_TYPE)) {
            return "https://credit.example/dawnapp/activate";
        } else if ("stage".equals(BuildConfig.BUILD_TYPE)) {
            return "http://credit.staging.example/dawnapp/activate";
        }
        return "http://api.test.example/dawnapp/activate";
    }

    public synchronized void activate(Response.Listener<ActivateResponse> listener, final WacErrorListener errorListener) {
        waiting.add(listener);
        waitingErrors.add(errorListener);
        // Example: A calls, the size becomes 1 and a request is sent; B calls before the reply,
        // the size becomes 2 and B returns, so the one reply reaches both A and B.
        if (waiting.size() > 1) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            params.put("model", Build.MODEL);
            params.put("packageName", context.getPackageName());
            params.put("osVersion", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
        }
        VolleyTools.getDefaultRequestQueue().add(new JsonObjectRequestBuilder<ActivateResponse>()
                .setHttpPath(getActivateUrl())
                .setJsonObjectParams(params)
                .setResultClass(ActivateResponse.class)
                .setResponseListener(new Response.Listener<ActivateResponse>() {
                    @Override
                    public void onResponse(ActivateResponse response) {
                        // takeWaiting copies and empties both lists under the lock, so the
                        // listeners run outside it, and a listener that calls activate again
                        // starts a new request.
                        for (Response.Listener<ActivateResponse> each : takeWaiting()) {
                            each.onResponse(response);
                        }
                    }
                })
                .setErrorListener(new WacErrorListener() {
                    @Override
                    public void onErrorResponse(WacError error) {
                        // The error path empties the same two lists, so each queued caller hears
                        // either the response or the error, not both.
                        for (WacErrorListener each : takeWaitingErrors()) {
                            each.onErrorResponse(error);
                        }
                    }
                })
                .build());
    }

    private synchronized List<Response.Listener<ActivateResponse>> takeWaiting() {
        // A copy, because the lists are cleared next and later calls may refill them while these
        // callers are being notified.
        List<Response.Listener<ActivateResponse>> taken = new ArrayList<>(waiting);
        waiting.clear();
        waitingErrors.clear();
        return taken;
    }

    private synchronized List<WacErrorListener> takeWaitingErrors() {
        List<WacErrorListener> taken = new ArrayList<>(waitingErrors);
        waiting.clear();
        waitingErrors.clear();
        return taken;
    }
}
