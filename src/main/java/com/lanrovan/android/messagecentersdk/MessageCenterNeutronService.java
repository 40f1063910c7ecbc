/*
 * Exposes message-center actions as methods keyed by @Target strings: opening the activity,
 * reporting unread and new counts, fetching the latest message, and saving a local message. Each
 * method calls initSdk for MessageCenterSDK before anything else. Results reach the caller through
 * the returned Intent or through the NeutronCallBack. @Keep exempts the class from code shrinking.
 */
package com.lanrovan.android.messagecentersdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;

import com.lanrovan.android.SDKManager.core.SdkRegistry;
import com.lanrovan.android.messagecentersdk.builder.NewsMessageBuilder;
import com.lanrovan.android.messagecentersdk.builder.SystemMessageBuilder;
import com.lanrovan.android.messagecentersdk.model.MsgInfo;
import com.lanrovan.android.messagecentersdk.remote.LatestMsgLoader;
import com.lanrovan.android.messagecentersdk.remote.UnreadCountManager;
import com.lanrovan.android.neutron.annotation.Target;
import com.lanrovan.android.neutron.bundle.BundleParams;
import com.lanrovan.android.neutron.bundle.NeutronCallBack;

import java.util.HashMap;

@Keep
public class MessageCenterNeutronService {

    @Target("sdk-message_showmessages_1478176388363_1")
    public Intent openMessageCenterAct(Activity activity, BundleParams params, NeutronCallBack neutronCallBack) {
        SdkRegistry.getInstance().initSdk("MessageCenterSDK");

        // The intent carries no extras, so the activity falls back to its configured tabs and a
        // count of 0; a null activity gives null.
        return activity != null ? new Intent(activity, MessageCenterActivity.class) : null;
    }

    @Target("sdk-message_newmsgcount_1478262201989_1")
    public void MCTexecute(Context context, BundleParams params, final NeutronCallBack callBack) {

        SdkRegistry.getInstance().initSdk("MessageCenterSDK");

        UnreadCountManager.CountListener messageCountListener = new UnreadCountManager.CountListener() {
            @Override
            public void onCount(int unreadCount, int newCount) {
                // Example: 5 unread and 2 new give unreadCount 5, newCount 2, hasNew true and
                // count 2, since count repeats newCount.
                HashMap<String, Object> map = new HashMap<>();

                map.put("unreadCount", unreadCount);
                map.put("newCount", newCount);
                map.put("hasNew", newCount > 0);
                map.put("count", newCount);
                callBack.onDone(map);
            }
        };
        // Each call adds another listener to the shared UnreadCountManager; callBack receives a
        // map whenever that listener is given counts.
        UnreadCountManager.getInstance().addListener(messageCountListener);
    }

    @Target("sdk-message_promotion_1478490902941_1")
    public void MPTexecute(Context context, BundleParams params, final NeutronCallBack callBack) {

        SdkRegistry.getInstance().initSdk("MessageCenterSDK");

        LatestMsgLoader.LatestMsgListener promotionMessageListener = new LatestMsgLoader.LatestMsgListener() {
            @Override
            public void onLatestMsg(MsgInfo message) {
                // The message reaches the callback as a JSON string built by Gson, not as the
                // object itself.
                com.google.gson.Gson gson = new com.google.gson.Gson();
                String json = gson.toJson(message);
                callBack.onDone(json);
            }
        };
        LatestMsgLoader.getInstance().loadLatestMsg(promotionMessageListener);
    }

    @Target("sdk-message_add-message_1490876295830_1")
    public void addMessage(Context context, BundleParams params, NeutronCallBack<Boolean> callBack) {
        SdkRegistry.getInstance().initSdk("MessageCenterSDK");

        String messageStyle = params.get("type");
        String title = params.get("title");
        String summary = params.get("summary");
        String imageUrl = params.get("imageUrl");
        String link = params.get("url");
        String iconUrl = params.get("iconUrl");

        // The type match is exact and case-sensitive, so News, a null type or any other value
        // falls through to onError. news messages use imageUrl and ignore iconUrl, while system
        // messages use iconUrl and ignore imageUrl.
        if ("news".equals(messageStyle)) {
            NewsMessageBuilder newsLocalMessageFactory = new NewsMessageBuilder();
            newsLocalMessageFactory.setTitle(title);
            newsLocalMessageFactory.setSummary(summary);
            newsLocalMessageFactory.setImageUrl(imageUrl);
            newsLocalMessageFactory.setUrl(link);
            MessageCenterManager.getInstance().saveLocalMessage(newsLocalMessageFactory.buildNewsMessage());
            callBack.onDone(true);
        } else if ("system".equals(messageStyle)) {
            SystemMessageBuilder systemMessageFactory = new SystemMessageBuilder();
            systemMessageFactory.setTitle(title);
            systemMessageFactory.setSummary(summary);
            systemMessageFactory.setUrl(link);
            systemMessageFactory.setIconUrl(iconUrl);
            MessageCenterManager.getInstance().saveLocalMessage(systemMessageFactory.buildSystemMessage());
            callBack.onDone(true);
        } else {
            callBack.onError(new Error("type is illegal, must be news or system"));
        }
    }
}
