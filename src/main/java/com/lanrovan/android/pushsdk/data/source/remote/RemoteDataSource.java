/*
 * Sends push-id uploads to the push server through a shared Volley request queue. uploadPushID
 * serializes the request object to JSON with Gson, wraps it in a JSON object request for the given
 * path, and queues it. The queue calls the listeners later. On each call the base address is
 * chosen between a test and a production host, depending on the environment SdkManager reports.
 */
package com.lanrovan.android.pushsdk.data.source.remote;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.lanrovan.android.pushsdk.PushConfig;
import com.lanrovan.lib.common.sdk.SdkManager;
import com.lanrovan.lib.volleytools.VolleyTools;
import com.lanrovan.lib.wacvolley.builder.JsonObjectRequestBuilder;
import com.lanrovan.lib.wacvolley.toolbox.WacErrorListener;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteDataSource {
    private static final String PRODUCTION_PATH = "https://push.example/";
    private static final String DEV_PATH = "http://push-test.example/";

    private static RemoteDataSource INSTANCE = null;

    public static RemoteDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RemoteDataSource();
        }
        return INSTANCE;
    }

    public void uploadPushID(PushIdRequest pushIdRequest, Response.Listener<String> responseListener, WacErrorListener errorListener) {
        // When PushConfig.DEBUG is true nothing is queued and neither listener is ever called, so
        // callers' upload flags stay false.
        if (!PushConfig.DEBUG) {
            post(pushIdRequest, String.class, "msg/user/pushid", responseListener, errorListener);
        }
    }

    private <T> void post(Object object, Class<T> resultClazz,
                          String path, Response.Listener<T> responseListener, WacErrorListener errorListener) {
        try {
            Gson gson = new Gson();
            // The Gson output is parsed again into a JSONObject because the request builder takes
            // a JSONObject; a parse failure is only printed, and no listener is called.
            String requestParamsStr = gson.toJson(object);
            JSONObject jsonObject = new JSONObject(requestParamsStr);

            Request request = new JsonObjectRequestBuilder<T>()
                    .setJsonObjectParams(jsonObject)
                    .setResultClass(resultClazz)
                    .setHttpPath(getHttpPath(path))
                    .setErrorListener(errorListener)
                    .setResponseListener(responseListener)
                    .build();
            VolleyTools.getDefaultRequestQueue().add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String getHttpPath(String suffix) {
        // Example: in a test environment with suffix msg/user/pushid, the result is the test base
        // address followed directly by msg/user/pushid, so each base ends with a slash.
        String prefix = SdkManager.getInstance().getExtractor().isTestEnvironment() ? DEV_PATH : PRODUCTION_PATH;
        return prefix + suffix;
    }
}
