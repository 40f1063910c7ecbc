/*
 * Keeps one repeating upload cycle going on the background executor. start cancels any pending
 * message of type 1, picks a delay and posts an UploadTask. After each upload attempt, that task's
 * onFinish recomputes the delay, clears pending type-1 messages again and reposts the same task,
 * so at most one type-1 message stays pending. The intervalMillis field carries the delay from
 * computeInterval to each postDelayed call.
 */
package com.lanrovan.android.logsdk.upload;

import android.net.NetworkInfo;

import com.lanrovan.android.logsdk.utils.BackgroundExecutor;
import com.lanrovan.android.logsdk.utils.NetworkUtils;
import com.lanrovan.lib.common.sdk.SdkManager;

public class UploadScheduler {

    private static UploadScheduler instance = new UploadScheduler();

    protected long intervalMillis;

    public static UploadScheduler getInstance() {
        return instance;
    }

    public boolean slowMode = false;

    private boolean running = false;

    public synchronized void start() {
        running = true;
        if (BackgroundExecutor.getInstance().hasMessages(1)) {
            BackgroundExecutor.getInstance().cancelMessages(1);
        }
        computeInterval();
        if (!UploadTask.isUploading()) {
            BackgroundExecutor.getInstance().postDelayed(1, new UploadTask() {
                @Override
                public void onFinish() {
                    // A false running flag ends the chain here: the task is not reposted.
                    if (!running) {
                        return;
                    }
                    computeInterval();
                    if (BackgroundExecutor.getInstance().hasMessages(1)) {
                        BackgroundExecutor.getInstance().cancelMessages(1);
                    }
                    if (!UploadTask.isUploading()) {
                        BackgroundExecutor.getInstance().postDelayed(1, this, intervalMillis);
                    }
                }

                @Override
                public void onRetry() {

                }
            }, intervalMillis);
        }
    }

    private long computeInterval() {
        long ret;
        // Example: outside slowMode on Wi-Fi the delay is 60000 ms, one minute; on another
        // network, with no network, or in slowMode it is 300000 ms, five minutes.
        if (!slowMode) {
            NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo(SdkManager.getInstance().getContext());
            if (networkInfo != null && "WIFI".equals(networkInfo.getTypeName())) {
                ret = 60000;
            } else {
                ret = 300000;
            }
        } else {
            ret = 300000;
        }
        intervalMillis = ret;
        return ret;
    }
}
