/*
 * Pulls the message index from the service, persists it, and picks one promotion to show.
 * syncMessages reads the last request time from the profile store under key 1, default 0, requests
 * the index and routes the status through ResponseStatusHandler. It then stores the returned
 * lastReqTime, saves every message in one transaction and emits the result. fetchPromotion
 * subscribes to that, sorts messages by id descending and emits the first one whose JSON
 * attachment has flag "1" as a MsgInfo. Subscription starts on the io scheduler and results are
 * delivered on the Android main thread.
 */
package com.lanrovan.android.messagecentersdk.sync;

import com.activeandroid.ActiveAndroid;
import com.lanrovan.android.messagecentersdk.core.MessageContext;
import com.lanrovan.android.messagecentersdk.model.DaoMessage;
import com.lanrovan.android.messagecentersdk.model.MsgInfo;
import com.lanrovan.lib.common.device.StringSanitizer;
import com.lanrovan.lib.extension.cache.CollectionUtils;
import com.lanrovan.message.protocol.request.MessageListRequest;
import com.lanrovan.message.protocol.result.MessageListResult;
import com.lanrovan.message.protocol.vo.MsgVO;

import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 消息同步，主要是网络请求中的索引更新
 */
public class MessageSync {

    /**
     * Emits at most one MsgInfo, the flagged message with the highest id; when the list is null or
     * empty, or nothing is flagged, it only completes.
     */
    public static Observable<MsgInfo> fetchPromotion() {

        Observable<MsgInfo> ret = Observable.create(new Observable.OnSubscribe<MsgInfo>() {
            @Override
            public void call(final Subscriber<? super MsgInfo> subscriber) {
                // The sync is created and subscribed inside call, so each subscription to
                // fetchPromotion triggers a fresh request along with its profile-store and
                // database writes.
                Observable<MessageListResult> src = syncMessages();
                src.subscribe(new Subscriber<MessageListResult>() {
                    @Override
                    public void onCompleted() {
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        subscriber.onError(e);
                    }

                    @Override
                    public void onNext(MessageListResult messageListResult) {
                        // Returning here emits nothing; the outer subscriber then only gets the
                        // completion forwarded from syncMessages.
                        if (messageListResult == null || CollectionUtils.isEmpty(messageListResult.messages)) {
                            return;
                        }
                        //按照消息id倒序排序
                        Collections.sort(messageListResult.messages, new Comparator<MsgVO>() {
                            @Override
                            public int compare(MsgVO lhs, MsgVO rhs) {
                                // Reverses the natural order: compare(7, 3) returns -1, so id 7
                                // comes first. The sort reorders the result's own list after
                                // saveMessages has already stored it.
                                return lhs.id < rhs.id ? 1 : (lhs.id > rhs.id ? -1 : 0);
                            }
                        });
                        for (MsgVO msg : messageListResult.messages) {
                            try {
                                // A null attachment is parsed as an empty object whose flag is "",
                                // so that message is skipped; malformed JSON is caught below and
                                // the loop moves on to the next message.
                                JSONObject json = new JSONObject(msg.attachment == null ? "{}" : msg.attachment);
                                // optString returns "" for a missing key, and only the exact
                                // string "1" marks a promotion.
                                if (StringSanitizer.isEmpty(json.optString("flag")) || !json.optString("flag").equals("1")) {
                                    continue;
                                }

                                String img = json.optString("img");
                                String url = json.optString("url");
                                String icon = json.optString("icon");
                                MsgInfo msgInfo = new MsgInfo();
                                // The server id goes into nid, because this MsgInfo is built from
                                // the network result rather than a database row.
                                msgInfo.nid = msg.id;
                                msgInfo.title = msg.title;
                                msgInfo.summary = msg.summary;
                                msgInfo.createTime = msg.createTime;
                                msgInfo.isRead = false;
                                msgInfo.url = url;
                                msgInfo.image = img;
                                msgInfo.icon = icon;

                                subscriber.onNext(msgInfo);
                                subscriber.onCompleted();

                                // Stops at the first match, which after sorting is the promotion
                                // with the highest id.
                                break;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

            }
        });
        // Subscription work starts on the io scheduler, and emissions are delivered on the Android
        // main thread.
        return ret.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the index result only after the request time and the messages are stored, so
     * fetchPromotion always scans a batch already in the database.
     */
    private static Observable<MessageListResult> syncMessages() {
        return Observable.create(new Observable.OnSubscribe<MessageListResult>() {
            @Override
            public void call(final Subscriber<? super MessageListResult> subscriber) {

                final MessageListRequest req = new MessageListRequest();
                // Key 1 holds the last index request time: 0 on the first run, then replaced after
                // each successful response by the server's lastReqTime, which is sent on the next
                // request.
                req.lastReqTime = MessageContext.getProfileStore().getLong(1, 0L);
                Observable<MessageListResult> src = MessageContext.getService().loadMessageIndex(req);
                src = src.flatMap(new Func1<MessageListResult, Observable<MessageListResult>>() {
                    @Override
                    public Observable<MessageListResult> call(MessageListResult messageListResult) {
                        // A null or non-200 status becomes an error here, so handleResult only
                        // sees results whose status code is 200.
                        return ResponseStatusHandler.toResult(messageListResult.status, messageListResult);
                    }
                });
                src.subscribe(new Subscriber<MessageListResult>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        subscriber.onError(e);
                    }

                    @Override
                    public void onNext(MessageListResult messageListResult) {
                        handleResult(messageListResult);

                    }

                    void handleResult(MessageListResult messageListResult) {
                        if (messageListResult != null) {
                            // The time is stored and the messages saved before emitting. The time
                            // advances even when the message list is empty.
                            MessageContext.getProfileStore().putLong(1, messageListResult.lastReqTime);
                            saveMessages(messageListResult);
                            subscriber.onNext(messageListResult);
                            subscriber.onCompleted();
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns false without opening a transaction for a null or empty list. Otherwise every save
     * commits together; an exception from any save skips setTransactionSuccessful, so
     * endTransaction rolls back the whole batch.
     */
    private static boolean saveMessages(MessageListResult result) {
        if (result == null || CollectionUtils.isEmpty(result.messages)) {
            return false;
        }
        try {
            ActiveAndroid.beginTransaction();
            for (MsgVO message : result.messages) {
                saveMessage(message);
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
        return true;
    }

    private static void saveMessage(MsgVO msg) {
        if (msg == null) {
            return;
        }
        DaoMessage message = new DaoMessage();
        message.title = msg.title;
        message.summary = msg.summary;
        message.createTime = msg.createTime;
        message.expireTime = msg.expireTime;
        message.srcId = msg.srcId;
        message.type = msg.type;
        message.attachment = msg.attachment;
        // Every newly saved message starts unread, whatever the server sent.
        message.isRead = false;
        message.nid = msg.id;
        try {
            JSONObject json = new JSONObject(msg.attachment == null ? "{}" : msg.attachment);
            String flag = json.optString("flag");
            // This uses the same rule as fetchPromotion: only a flag of exactly "1" sets
            // isPromotion. A null attachment parses as {} and gives false, malformed JSON also
            // gives false, and the row is saved either way.
            message.isPromotion = !StringSanitizer.isEmpty(flag) && flag.equals("1");
        } catch (JSONException e) {
            e.printStackTrace();
            message.isPromotion = false;
        }
        message.save();
    }
}
