/*
 * Wraps local database reads and remote service calls in RxJava Observables. loadLocalMessages
 * queries stored DaoLocalMessage rows of one type and converts each to MsgInfo. fetchMessage and
 * fetchMessageList adapt the callback-based JsonResponseHandle into one emission followed by
 * completion, or an error carrying the service's message. The first page of a list request, where
 * lastMsgTime is 0, is also written to MessageStore under a per-type cache key. No scheduler is
 * set here, so the database query in loadLocalMessages runs on the subscribing thread.
 */
package com.lanrovan.android.messagecentersdk.sync;

import com.activeandroid.query.Select;
import com.google.gson.reflect.TypeToken;
import com.lanrovan.android.messagecentersdk.MessageCenterManager;
import com.lanrovan.android.messagecentersdk.converter.LocalMessageConverter;
import com.lanrovan.android.messagecentersdk.core.MessageContext;
import com.lanrovan.android.messagecentersdk.core.MessageStore;
import com.lanrovan.android.messagecentersdk.model.BaseResult;
import com.lanrovan.android.messagecentersdk.model.DaoLocalMessage;
import com.lanrovan.android.messagecentersdk.model.MsgInfo;
import com.lanrovan.android.messagecentersdk.model.MsgListResult;
import com.lanrovan.android.messagecentersdk.remote.JsonResponseHandle;

import java.lang.reflect.Type;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * 消息请求工具类
 */
public class MessageRemote {

    /**
     * 从本地缓存加载消息列表
     */
    public static Observable<List<MsgInfo>> loadLocalMessages(final String msgType) {

        // The query runs once per subscription, not when the Observable is built, and an empty
        // table still emits an empty list.
        return Observable.create(new Observable.OnSubscribe<List<DaoLocalMessage>>() {
            @Override
            public void call(Subscriber<? super List<DaoLocalMessage>> subscriber) {
                List<DaoLocalMessage> daoLocalMessagesList = new Select().from(DaoLocalMessage.class)
                        .where("type = ?", msgType).execute();
                subscriber.onNext(daoLocalMessagesList);
                subscriber.onCompleted();
            }
        }).flatMap(new Func1<List<DaoLocalMessage>, Observable<DaoLocalMessage>>() {
            @Override
            public Observable<DaoLocalMessage> call(List<DaoLocalMessage> daoLocalMessages) {
                // Splitting the list into single rows lets each be mapped on its own; with zero
                // rows nothing is emitted, and toList still yields an empty list.
                return Observable.from(daoLocalMessages.toArray(new DaoLocalMessage[daoLocalMessages.size()]));
            }
        }).map(new Func1<DaoLocalMessage, MsgInfo>() {
            @Override
            public MsgInfo call(DaoLocalMessage daoLocalMessage) {
                // toList gathers the converted rows back in query order and emits them as one list
                // when the source completes.
                return LocalMessageConverter.toMsgInfo(daoLocalMessage);
            }
        }).toList();

    }

    /**
     * 请求消息
     */
    public static Observable<BaseResult> fetchMessage(final long msgId) {

        return Observable.create(new Observable.OnSubscribe<BaseResult>() {
            @Override
            public void call(final Subscriber<? super BaseResult> subscriber) {
                // The handle tells the service how to parse the reply: here a plain Class with a
                // null Type, while the list request does the reverse, because the generic
                // BaseResult<MsgListResult> cannot be expressed as a Class.
                MessageContext.getService().loadMessage(new JsonResponseHandle<BaseResult>() {
                    @Override
                    public Class getResponseClass() {
                        return BaseResult.class;
                    }

                    @Override
                    public Type getResponseType() {
                        return null;
                    }

                    @Override
                    public void onResult(boolean isCancel, boolean isSucceed, BaseResult result, String errMsg) {
                        // isCancel is not consulted; any reply with isSucceed false, cancelled or
                        // not, becomes an error built from errMsg.
                        if (isSucceed) {
                            subscriber.onNext(result);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new Throwable(errMsg));
                        }
                    }
                }, msgId);
            }
        });
    }

    /**
     * 分页加载消息
     *
     * @param lastMsgTime 上次请求时间，第一次传0
     * @param pageSize    一次请求的最大消息数量
     */
    public static Observable<MsgListResult> fetchMessageList(final long lastMsgTime, final int pageSize, final String msgType) {
        // Deferred, so each subscription issues a new list request.
        return Observable.create(new Observable.OnSubscribe<MsgListResult>() {
            @Override
            public void call(final Subscriber<? super MsgListResult> subscriber) {
                requestMessageList(subscriber,lastMsgTime,pageSize,msgType);
            }
        });
    }

    /**
     * Being public, this method can also be driven directly by any Subscriber, without the
     * Observable wrapper.
     */
    public static void requestMessageList(final Subscriber<? super MsgListResult> subscriber, final long lastMsgTime, final int pageSize, final String msgType) {

        MessageContext.getService().loadMessageList(new JsonResponseHandle<BaseResult<MsgListResult>>() {
            @Override
            public Class getResponseClass() {
                return null;
            }

            @Override
            public Type getResponseType() {
                return new TypeToken<BaseResult<MsgListResult>>() {
                }.getType();
            }

            @Override
            public void onResult(boolean isCancel, boolean isSucceed, BaseResult<MsgListResult> result, String errMsg) {
                if (isSucceed) {
                    //第一页数据都做缓存
                    if (lastMsgTime == 0L) {
                        MessageStore.save(result.getData(), MessageCenterManager.cacheKey(msgType));
                    }
                    subscriber.onNext(result.getData());
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new Throwable(errMsg));
                }
            }
        }, lastMsgTime, pageSize, msgType);

    }
}
