package com.lanrovan.android.messagecentersdk.remote;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.lanrovan.android.messagecentersdk.MessageCenterManager;
import com.lanrovan.android.messagecentersdk.core.MessageContext;
import com.lanrovan.android.messagecentersdk.model.BaseResult;
import com.lanrovan.android.messagecentersdk.model.MsgInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the server for the unread messages and for the messages newer than each tab's last
 * request time (which raises that tab's new-message flag), once a listener is added and then
 * every minute; a listener hears the counts first and again whenever they change.
 */
public class UnreadCountManager {
    static final long REFRESH_INTERVAL = 60 * 1000L;

    public interface CountListener {
        void onCount(int unreadCount, int newCount);
    }

    public static class UnreadCount {
        public int unreadCount;
        public Map<String, Integer> newCounts;
    }

    private static UnreadCountManager instance;

    private final List<CountListener> listeners = new ArrayList<>();
    private final List<CountListener> unanswered = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };
    private int unreadCount = -1;
    private int newCount = -1;

    public static synchronized UnreadCountManager getInstance() {
        if (instance == null) {
            instance = new UnreadCountManager();
        }
        return instance;
    }

    public void addListener(CountListener listener) {
        listeners.add(listener);
        unanswered.add(listener);
        refresh();
    }

    private void refresh() {
        handler.removeCallbacks(refreshTask);
        final Map<String, Long> lastReqTimes = new HashMap<>();
        lastReqTimes.put(MsgInfo.TYPE_NEWS, MessageCenterManager.getInstance().getLastRequestTime(MsgInfo.TYPE_NEWS));
        lastReqTimes.put(MsgInfo.TYPE_SYSTEM, MessageCenterManager.getInstance().getLastRequestTime(MsgInfo.TYPE_SYSTEM));
        MessageContext.getService().loadUnreadCount(new JsonResponseHandle<BaseResult<UnreadCount>>() {
            @Override
            public Class getResponseClass() {
                return null;
            }

            @Override
            public Type getResponseType() {
                return new TypeToken<BaseResult<UnreadCount>>() {
                }.getType();
            }

            @Override
            public void onResult(boolean isCancel, boolean isSucceed, BaseResult<UnreadCount> result, String errMsg) {
                if (isSucceed && result.isSuccess() && result.getData() != null) {
                    onCounts(result.getData());
                }
                if (!listeners.isEmpty()) {
                    handler.postDelayed(refreshTask, REFRESH_INTERVAL);
                }
            }
        }, lastReqTimes);
    }

    private void onCounts(UnreadCount counts) {
        int total = 0;
        if (counts.newCounts != null) {
            for (Map.Entry<String, Integer> entry : counts.newCounts.entrySet()) {
                total += entry.getValue();
                if (entry.getValue() > 0) {
                    MessageCenterManager.getInstance().setHasNewMessage(entry.getKey());
                }
            }
        }
        boolean changed = counts.unreadCount != unreadCount || total != newCount;
        unreadCount = counts.unreadCount;
        newCount = total;
        for (CountListener listener : new ArrayList<>(listeners)) {
            if (changed || unanswered.contains(listener)) {
                listener.onCount(unreadCount, newCount);
            }
        }
        unanswered.clear();
    }
}
