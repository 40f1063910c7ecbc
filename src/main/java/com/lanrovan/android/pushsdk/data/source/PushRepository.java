/*
 * Keeps push registration ids reported to the server and reports them again when the user, app
 * version or device id changes. A receiver calls savePushInfo with a new id, which stores it and
 * runs syncAll. syncAll refreshes the stored AppInfo if needed and posts every channel whose
 * upload flag is false. Each upload callback re-reads storage and marks the channel uploaded only
 * if its id still matches. All reads and writes go through LocalDataSource, which loads a fresh
 * copy from storage each time.
 */
package com.lanrovan.android.pushsdk.data.source;

import com.android.volley.Response;
import com.lanrovan.android.pushsdk.data.AppInfo;
import com.lanrovan.android.pushsdk.data.PushInfo;
import com.lanrovan.android.pushsdk.data.source.local.LocalDataSource;
import com.lanrovan.android.pushsdk.data.source.remote.PushIdRequest;
import com.lanrovan.android.pushsdk.data.source.remote.RemoteDataSource;
import com.lanrovan.android.pushsdk.util.Logger;
import com.lanrovan.lib.common.sdk.SdkManager;
import com.lanrovan.lib.wacvolley.toolbox.WacError;
import com.lanrovan.lib.wacvolley.toolbox.WacErrorListener;

import java.util.HashMap;
import java.util.Map;

public class PushRepository {
    /**
     * Created on the first getInstance call with no locking.
     */
    private static PushRepository instance = null;
    private RemoteDataSource remoteDataSource = null;
    private LocalDataSource localDataSource = null;

    private PushRepository(RemoteDataSource remoteDataSource, LocalDataSource localDataSource) {
        this.remoteDataSource = remoteDataSource;
        this.localDataSource = localDataSource;
    }

    public static PushRepository getInstance() {
        if (instance == null) {
            instance = new PushRepository(RemoteDataSource.getInstance(), LocalDataSource.getInstance());
        }
        return instance;
    }

    public void syncAll() {
        // Each getSdkInfo call parses storage anew, so appInfo and pushInfoMap are detached
        // copies; edits to them persist only through the save calls below.
        final AppInfo appInfo = localDataSource.getSdkInfo().getAppInfo();
        final HashMap<Integer, PushInfo> pushInfoMap = localDataSource.getSdkInfo().getPushInfoMap();
        Logger.logDebug("uploadPushInfo", "local appInfo:" + appInfo.toString());
        // When any of the three values differs from what SdkManager reports now, the stored
        // AppInfo is overwritten before any channel is posted.
        if (isAppInfoChanged(appInfo)) {
            appInfo.setUserId(SdkManager.getInstance().getExtractor().getUserId());
            appInfo.setAppVersion(SdkManager.getInstance().getVersionName());
            appInfo.setDeviceId(SdkManager.getInstance().getDeviceId());
            Logger.logDebug("uploadPushInfo", "appInfo has change:" + appInfo.toString());
            localDataSource.saveAppInfo(appInfo);
            // The cleared flags are saved per channel, so every channel is posted again below and
            // stays pending in storage. A channel's flag is saved as true once its own upload succeeds.
            for (Map.Entry<Integer, PushInfo> entry : pushInfoMap.entrySet()) {
                entry.getValue().setHasUpload(false);
                localDataSource.savePushInfo(entry.getValue());
            }
        }
        // Runs whether or not the app info changed, so channels left pending by an earlier failed
        // upload are retried on every sync.
        postAllNeedPush(pushInfoMap);
    }

    private boolean isAppInfoChanged(AppInfo appInfo) {
        // Example: stored version 1.0 and current version 1.1, with the same user and device, make
        // this true.
        return appInfo.getUserId() != SdkManager.getInstance().getExtractor().getUserId()
                || !appInfo.getAppVersion().equals(SdkManager.getInstance().getVersionName())
                || !appInfo.getDeviceId().equals(SdkManager.getInstance().getDeviceId());
    }

    private void postAllNeedPush(HashMap<Integer, PushInfo> pushInfoMap) {
        for (Map.Entry<Integer, PushInfo> entry : pushInfoMap.entrySet()) {
            PushInfo pushInfo = entry.getValue();
            Logger.logDebug("postAllNeedPush", "PushInfo:" + pushInfo.toString());
            // Only channels not yet reported are posted; a channel marked true is skipped until
            // the app info or its own id changes.
            if (!pushInfo.isHasUpload()) {
                postPushInfo(pushInfo);
            }
        }
    }

    private void postPushInfo(final PushInfo pushInfo) {
        final PushIdRequest pushIdRequest = pushInfo.toPushIdRequest();
        Logger.logDebug("postPushInfo", "pushIdRequest:" + pushIdRequest.toString());
        remoteDataSource.uploadPushID(pushIdRequest, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Storage is read again at response time because savePushInfo may have stored a
                // different id for this channel after the request was sent.
                PushInfo storedPushInfo = localDataSource.getSdkInfo().getPushInfo(pushInfo.getChannelType());
                // A differing stored id means this response belongs to a replaced id, so the flag
                // is left alone; the sync started by saving the newer id posts that one.
                if (storedPushInfo != null && !pushInfo.getPushId().equals(storedPushInfo.getPushId())) {
                    return;
                }
                pushInfo.setHasUpload(true);
                localDataSource.savePushInfo(pushInfo);
            }
        }, new WacErrorListener() {
            @Override
            public void onErrorResponse(WacError error) {
                // Failures are only logged; the flag stays false, so the next syncAll posts this
                // channel again.
                error.printStackTrace();
                Logger.logDebug("postPushInfo", "onErrorResponse "
                        + "ErrMsg:" + error.getErrMsg() + ","
                        + "ErrCode:" + error.getErrCode());
            }
        });
    }

    public void savePushInfo(PushInfo pushInfo) {
        Logger.logDebug("uploadPushInfo", "pushInfo:" + pushInfo.toString());
        PushInfo localPushInfo = localDataSource.getSdkInfo().getPushInfo(pushInfo.getChannelType());
        // An unchanged id for a channel does nothing, so repeated registration callbacks with the
        // same id cause no upload. A first or new id is stored with its flag as given and triggers
        // a full sync.
        if (localPushInfo == null || !pushInfo.getPushId().equals(localPushInfo.getPushId())) {
            localDataSource.savePushInfo(pushInfo);
            syncAll();
        }
    }
}
