/*
 * Receives callbacks from the MiPush service library. Pass-through messages are parsed from JSON
 * into a NotificationMessage and dispatched to an app link, while notification arrival and click
 * callbacks forward the raw content to their own links. A successful register command result turns
 * the registration id into a channel-4 PushInfo and hands it to PushRepository, which stores and
 * uploads it. The other command results only record the alias, topic or accept-time arguments in
 * instance fields.
 */
package com.lanrovan.android.pushsdk.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.lanrovan.android.pushsdk.data.NotificationMessage;
import com.lanrovan.android.pushsdk.data.PushInfoFactory;
import com.lanrovan.android.pushsdk.data.source.PushRepository;
import com.lanrovan.android.pushsdk.util.Logger;
import com.lanrovan.lib.common.device.StringSanitizer;
import com.lanrovan.lib.link.LinkDispatcher;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.json.JSONObject;

public class MiPushMessageReceiver extends PushMessageReceiver {
    private static final String TAG = "MiPushMessageReceiver";
    /**
     * Per-instance record of the most recent content, topic, alias, registration id and accept
     * window seen by the callbacks below; nothing here persists them.
     */
    private String mMessage;
    private String mTopic;
    private String mAlias;
    private String mRegId;
    private String mStartTime;
    private String mEndTime;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        // Topic takes precedence: getAlias() is looked at only when getTopic() is empty.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        Logger.logError(TAG, "mMessage: " + mMessage);
        // A payload that is not valid JSON yields null and nothing is dispatched; a JSON payload
        // missing fields still dispatches, with empty strings and style 0.
        NotificationMessage msg = parserMsg(mMessage);
        if (msg != null) {
            LinkDispatcher.openIntent(context, "lanrovan://handleNotification", msg);
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        // Unlike pass-through messages, the raw content string is forwarded without parsing or
        // sanitizing.
        LinkDispatcher.openIntent(context, "lanrovan://miNotificationMessageClicked", mMessage);
        Logger.logError(TAG, "mMessage: " + mMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        LinkDispatcher.openIntent(context, "lanrovan://miNotificationMessageArrived", mMessage);
        Logger.logError(TAG, "mMessage: " + mMessage);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // A missing or short argument list gives null arguments instead of throwing; cmdArg2 is
        // read only for accept-time.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

        if ("register".equals(command)) {
            // Result code 0 marks success; a failed command leaves every field unchanged.
            if (message.getResultCode() == 0) {
                mRegId = cmdArg1;
                Logger.logError("MiPushMessageReceiver", "mRegId: " + mRegId);
                // An empty id is ignored. A non-empty one goes to the repository, which uploads
                // only when it differs from the stored channel-4 id.
                if (!TextUtils.isEmpty(mRegId))
                    PushRepository.getInstance().savePushInfo(PushInfoFactory.createChannelFour(mRegId));
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            // The first argument becomes the start of the accept window and the second its end.
            if (message.getResultCode() == 0) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;

            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Only records the id here; storing and uploading it happen from onCommandResult.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0) {
                mRegId = cmdArg1;
            }
        }
    }

    private NotificationMessage parserMsg(String message) {
        try {
            // The whole parse sits in one try, so any exception, malformed JSON included, is
            // logged and returns null.
            JSONObject jsonData = new JSONObject(message);
            String title = jsonData.optString("title", "");
            String description = jsonData.optString("description", "");
            String url = jsonData.optString("url", "");
            int style = jsonData.optInt("notification_basic_style", 0);
            JSONObject customData = jsonData.optJSONObject("custom_content");
            // The id comes from custom_content.newsId; with no custom_content object it is an
            // empty string.
            String uuid = customData != null ? customData.optString("newsId", "") : "";
            // Each text field passes through StringSanitizer before storage, while style is kept
            // as parsed.
            return new NotificationMessage(
                    StringSanitizer.sanitize(title),
                    StringSanitizer.sanitize(description),
                    StringSanitizer.sanitize(url),
                    StringSanitizer.sanitize(uuid),
                    style);
        } catch (Exception e) {
            Logger.logError("PushErr", "parserMsg", e);
        }
        return null;
    }
}
