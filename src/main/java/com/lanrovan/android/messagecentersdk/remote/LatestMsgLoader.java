/*
 * Subscribes to the promotion fetch of MessageSync and passes each message it emits to the
 * caller's listener. A failure is only printed, and the listener is then not called. The app
 * shares one loader, created lazily.
 */
package com.lanrovan.android.messagecentersdk.remote;

import com.lanrovan.android.messagecentersdk.model.MsgInfo;
import com.lanrovan.android.messagecentersdk.sync.MessageSync;

import rx.Subscriber;

/**
 * Syncs the message index and hands on its newest promotion message.
 */
public class LatestMsgLoader {
    public interface LatestMsgListener {
        void onLatestMsg(MsgInfo message);
    }

    private static LatestMsgLoader instance;

    /**
     * Synchronized, so two threads making the first call together still get a single instance.
     */
    public static synchronized LatestMsgLoader getInstance() {
        if (instance == null) {
            instance = new LatestMsgLoader();
        }
        return instance;
    }

    public void loadLatestMsg(final LatestMsgListener listener) {
        MessageSync.fetchPromotion().subscribe(new Subscriber<MsgInfo>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(MsgInfo msgInfo) {
                listener.onLatestMsg(msgInfo);
            }
        });
    }
}
