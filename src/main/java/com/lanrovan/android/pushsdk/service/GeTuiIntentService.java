/*
 * Receives callbacks from the GeTui push SDK. A non-empty client id is stored as push info through
 * PushRepository. Each transmitted message is acknowledged with a feedback call. Its payload, if
 * present, is then decoded from JSON into a NotificationMessage and handed to LinkOpener on the
 * handleNotification route. The pid, online-state and command callbacks only log.
 */
package com.lanrovan.android.pushsdk.service;

import android.content.Context;
import android.text.TextUtils;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.lanrovan.android.pushsdk.util.Logger;
import com.lanrovan.android.pushsdk.data.NotificationMessage;
import com.lanrovan.android.pushsdk.data.PushInfoFactory;
import com.lanrovan.android.pushsdk.data.source.PushRepository;
import com.lanrovan.lib.common.device.StringSanitizer;
import com.lanrovan.lib.link2.LinkOpener;

import org.json.JSONObject;

public class GeTuiIntentService extends GTIntentService {

    private static final String TAG = GeTuiIntentService.class.getName();

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Logger.logDebug(TAG, "onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveClientId(final Context context, String clientid) {
        Logger.logDebug("GeTuiPushMessageReceiver", "clientid " + clientid);
        // A null or empty client id is dropped; only a non-empty one reaches the repository.
        if (!TextUtils.isEmpty(clientid)) {
            PushRepository.getInstance().savePushInfo(PushInfoFactory.createChannelThree(clientid));
        }

    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        byte[] payload = gtTransmitMessage.getPayload();
        String taskid = gtTransmitMessage.getTaskId();
        String messageid = gtTransmitMessage.getMessageId();
        // The feedback goes out before the payload is looked at, so it is sent even when the
        // payload is null or fails to parse; its result is only printed.
        boolean res = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);//第三方回执调用接口
        System.out.println("第三方回执接口调用" + (res ? "成功" : "失败"));
        if (payload != null) {
            // Decodes with the platform default charset, which on Android is UTF-8.
            String data = new String(payload);
            Logger.logDebug("GeTuiPushMessageReceiver", "receiver payload : " + data);
            NotificationMessage message = parseNotification(data);
            // parseNotification returns null only when parsing or building the message throws, so
            // any valid JSON object opens the link, even one with none of the expected keys.
            if (message != null) {
                LinkOpener.open(context, "lanrovan://handleNotification", message);
            }

        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {
        Logger.logDebug(TAG, "onReceiveOnlineState -> " + (b ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
        Logger.logDebug(TAG, "onReceiveCommandResult -> ");
    }

    /**
     * Missing fields become empty strings and a missing style becomes 0. For example
     * {"title":"Hi"} gives title "Hi", an empty content, url and newsId, and type 0. newsId is
     * read only from the nested custom_content object. Any exception is logged and turns into
     * null.
     */
    private NotificationMessage parseNotification(String msg) {
        try {
            JSONObject jsonData = new JSONObject(msg);
            String title = jsonData.optString("title", "");
            String content = jsonData.optString("description", "");
            String urlLink = jsonData.optString("url", "");
            int type = jsonData.optInt("notification_basic_style", 0);
            String newsId = "";
            JSONObject customJson = jsonData.optJSONObject("custom_content");
            if (customJson != null) {
                newsId = customJson.optString("newsId", "");
            }
            NotificationMessage message = new NotificationMessage(StringSanitizer.sanitize(title),
                                                                  StringSanitizer.sanitize(content),
                                                                  StringSanitizer.sanitize(urlLink),
                                                                  StringSanitizer.sanitize(newsId),
                                                                  type);
            return message;
        } catch (Exception e) {
            Logger.logError("PushErr", "parserMsg", e);
        }
        return null;
    }

}
