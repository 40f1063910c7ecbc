/*
 * QQ sharing that fills a QQShare bundle from the stored ShareData and the resolved local image,
 * then reports the outcome through BaseQQ's ShareUiListener.
 */
package com.soltabex.share.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.share.QQShare;
import com.soltabex.share.AuthResult;
import com.soltabex.share.IAuthInfo;
import com.soltabex.share.R;

import rx.Observable;
import rx.Subscriber;

/**
 * QQ 分享
 */
public class QQ extends BaseQQ {

    public QQ(Activity activity, IAuthInfo data) {
        super(activity, data);
    }

    @Override
    protected Observable<AuthResult> doShare(final String localFilePath) {
        return Observable.create(new Observable.OnSubscribe<AuthResult>() {
            @Override
            public void call(Subscriber<? super AuthResult> subscriber) {
                Bundle bundle = new Bundle();
                bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                String summary = getShareData().getDescription();
                String title = getShareData().getTitle();
                // A null title falls back to the cs_shareTitle string resource. The summary and
                // target URL are added only when non-null, so absent values are left out rather
                // than set to null.
                if (title != null)
                    bundle.putString(QQShare.SHARE_TO_QQ_TITLE, title);
                else
                    bundle.putString(QQShare.SHARE_TO_QQ_TITLE, getActivity().getString(R.string.cs_shareTitle));
                if (summary != null) {
                    bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
                }
                String targetUrl = getShareData().getUrl();
                if (targetUrl != null) {
                    bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
                }
                // An empty path is skipped, so the share goes out without an image.
                if (!TextUtils.isEmpty(localFilePath)) {
                    bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, localFilePath);
                }

                // The listener passes the share result to this subscriber. A null Tencent instance
                // fails at once with a parameter error.
                if (mTencent == null) {
                    subscriber.onError(new Throwable(getActivity().getResources().getString(R.string.cs_error_parameter_message)));
                } else {
                    mTencent.shareToQQ(getActivity(), bundle, new ShareUiListener(subscriber));
                }
            }
        });
    }
}
