/*
 * Runs one log upload per execution and leaves rescheduling to subclasses through onFinish and
 * onRetry. upload passes the network, disabled and uploading guards, flushes the LogCollector,
 * takes a batch sized by computeQueryLimit, and turns it into an encrypted payload with
 * buildPayload. It then queues a POST on the default Volley queue. Stored logs are removed only in
 * the 200 callback, and onRetry fires when fewer are removed than were sent.
 */
package com.lanrovan.android.logsdk.upload;

import android.net.NetworkInfo;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.lanrovan.android.logsdk.LogSdk;
import com.lanrovan.android.logsdk.entry.LogEntry;
import com.lanrovan.android.logsdk.store.LogCollector;
import com.lanrovan.android.logsdk.utils.AesUtil;
import com.lanrovan.android.logsdk.utils.LogUtils;
import com.lanrovan.android.logsdk.utils.NetworkUtils;
import com.lanrovan.lib.common.sdk.SdkManager;
import com.lanrovan.lib.volleytools.VolleyTools;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class UploadTask implements Runnable {

    private static volatile boolean uploading = false;

    private static boolean disabled = false;

    private int batchSize = -1;

    public static boolean isUploading() {
        return uploading;
    }

    @Override
    public void run() {
        // Any throw out of upload is swallowed and skips onFinish, so that run schedules no
        // follow-up.
        try {
            upload();
            onFinish();
        } catch (Throwable e) {

        }
    }

    private void upload() {

        if (!NetworkUtils.isNetworkAvailable(SdkManager.getInstance().getContext())) {
            return;
        }

        if (disabled) {
            return;
        }

        if (uploading) {
            return;
        }
        // Set before the collector work so that overlapping runs and isUploading see an upload in
        // progress; each early return below resets it.
        uploading = true;

        LogCollector.getInstance(SdkManager.getInstance().getContext()).flush();

        final List<LogEntry> logs = LogCollector.getInstance(SdkManager.getInstance().getContext()).takeLogs(computeQueryLimit());
        if (logs == null || logs.size() == 0) {
            uploading = false;
            return;
        }

        byte[] content =  buildPayload(logs);
        if (content == null || content.length == 0) {
            uploading = false;
            return;
        }


        try {
            final String url = LogSdk.getUrl();

            if (TextUtils.isEmpty(url)) {
                LogUtils.error("LogSDK", "log url is empty");
                uploading = false;
                return;
            }

            final LogUploadRequest request = new LogUploadRequest(Request.Method.POST, url, null);
            try {
                request.setBodyContentType("text/plain");
                request.setBody(content);
            } catch (Exception e) {

            }

            request.setListener(new ResponseCallback() {
                @Override
                public void onResponse(NetworkResponse response) {
                    // Runs only for a 200 status and deletes the captured batch; a shortfall, such
                    // as 18 deleted of 20, triggers onRetry.
                    int deleteCount = LogCollector.getInstance(SdkManager.getInstance().getContext()).removeLogs(logs);
                    if (deleteCount < logs.size()) {
                        onRetry();
                    }
                }
            });
            VolleyTools.getDefaultRequestQueue().add(request);

        } catch (Throwable e) {

        }

        // Reached as soon as the request is queued, so the flag clears while the request is still
        // in flight, not when its response arrives.
        uploading = false;
    }

    /**
     * The batch is 20 on Wi-Fi and 10 otherwise. It is scaled by the stored count: above 1000,
     * 3000 and 4000 the multiplier is 2, 3 or 4, doubled on Wi-Fi. Example: Wi-Fi with 3500 stored
     * gives 20 × 6 = 120; mobile with 5000 gives 10 × 4 = 40; exactly 1000 keeps the multiplier at
     * 1.
     */
    private int computeQueryLimit() {
        int ratio = 1;

        NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo(SdkManager.getInstance().getContext());
        if (networkInfo != null) {
            String type = networkInfo.getTypeName();
            if ("WIFI".equals(type)) {
                batchSize = 20;
                ratio = 2;
            } else {
                batchSize = 10;
            }
        } else {
            batchSize = 10;
        }

        long dbcount = LogCollector.getInstance(SdkManager.getInstance().getContext()).getStoredCount();

        int multiplier = 1;
        if (dbcount > 4000) {
            multiplier = 4 * ratio;
        } else if (dbcount > 3000) {
            multiplier = 3 * ratio;
        } else if (dbcount > 1000) {
            multiplier = 2 * ratio;
        }

        return batchSize * multiplier;
    }

    /**
     * Each entry's UTF-8 content becomes one string in a JSON array under the key data; the JSON
     * text is then turned into bytes and AES-encrypted. An empty list or a failed encryption
     * yields null, which upload treats as nothing to send.
     */
    private byte[] buildPayload(List<LogEntry> logs) {

        byte[] body = null;
        if (logs != null && logs.size() != 0) {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < logs.size(); i++) {
                String uploadContent = logs.get(i).getUtf8Content();
                jsonArray.put(uploadContent);
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("data", jsonArray);
            } catch (JSONException e) {

            }

            byte[] jsonBytes = NetworkUtils.toBytes("" + jsonObject.toString());

            try {
                body = AesUtil.encrypt(jsonBytes);
            } catch (Exception e) {
            }

            if (body == null) {
                body = null;
            }
        }

        return body;
    }

    public abstract void onFinish();

    public abstract void onRetry();
}
