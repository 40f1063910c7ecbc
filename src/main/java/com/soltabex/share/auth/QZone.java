/*
 * Builds a QZone picture-and-text share request from the share data and an optional local image
 * path, then hands it to the mTencent client inherited from BaseQQ. doShare returns an Observable
 * that does nothing until it is subscribed. On subscription the subscriber is registered with
 * SubscribesManager before shareToQzone runs, and ShareUiListener receives the outcome.
 */
package com.soltabex.share.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.soltabex.share.AuthResult;
import com.soltabex.share.IAuthInfo;
import com.soltabex.share.R;
import com.soltabex.share.SubscribesManager;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;

/**
 * QQ空间
 */
public class QZone extends BaseQQ{

    public QZone(Activity activity, IAuthInfo authData) {
        super(activity, authData);
    }

    @Override
    protected Observable<AuthResult> doShare(String realFilePath) {
        return Observable.create(new Observable.OnSubscribe<AuthResult>() {
            @Override
            public void call(Subscriber<? super AuthResult> subscriber) {
                Bundle bundle = new Bundle();
                // 图文分享
                bundle.putInt("req_type", 1);
                // Title is always put into the bundle, but summary and targetUrl are added only
                // when non-null, so absent fields are left out of the bundle.
                String description = getShareData().getDescription();
                bundle.putString("title", getShareData().getTitle());
                if (description != null) {
                    bundle.putString("summary", description);
                }
                String url = getShareData().getUrl();
                if (url != null) {
                    bundle.putString("targetUrl", url);
                }
                // A null or empty path adds no imageUrl. Otherwise the single path goes into a
                // one-element list, because the key is filled with putStringArrayList.
                if (!TextUtils.isEmpty(realFilePath)) {
                    ArrayList<String> filePath = new ArrayList<>();
                    filePath.add(realFilePath);
                    bundle.putStringArrayList("imageUrl", filePath);
                }

                // The bundle is built before this check. With no client, the subscriber gets an
                // error and is never registered with SubscribesManager.
                if (mTencent == null) {
                    subscriber.onError(new Throwable(getActivity().getResources().getString(R.string.cs_error_parameter_message)));
                } else {
                    SubscribesManager.getInstance().addSubscribe(subscriber);
                    mTencent.shareToQzone(getActivity(), bundle, new ShareUiListener(subscriber));
                }
            }
        });
    }
}
