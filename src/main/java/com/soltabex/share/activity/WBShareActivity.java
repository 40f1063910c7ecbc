/*
 * Runs a Sina Weibo share and receives its WbShareCallback results. onCreate wraps the pending
 * subscriber from SubscribesManager in one that also finishes this activity and puts the wrapper
 * back. It then starts the share, or handles the launch intent's response when recreated; later
 * responses come through onNewIntent. Each callback takes the wrapper out of the slot: success
 * gives onNext then onCompleted, cancel gives onCompleted, failure gives onError, and an empty
 * slot just finishes.
 */
package com.soltabex.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.share.WbShareCallback;
import com.soltabex.share.AuthResult;
import com.soltabex.share.AuthType;
import com.soltabex.share.IAuthInfo;
import com.soltabex.share.ShareData;
import com.soltabex.share.SubscribesManager;
import com.soltabex.share.auth.SinaWeibo;

import rx.Subscriber;

public class WBShareActivity extends Activity implements WbShareCallback {

    private SinaWeibo mWeibo;
    static public final String SHARE_DATA = "share_data";
    static public final String AUTH_DATA = "auth_data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without auth data the activity closes at once and the subscriber slot is left untouched.
        if (getIntent().getSerializableExtra(AUTH_DATA) == null) {
            finish();
        } else {
            mWeibo = new SinaWeibo(this, (IAuthInfo) getIntent().getSerializableExtra(AUTH_DATA));
            // The outer subscriber may be null, hence the checks in each wrapper method.
            final Subscriber subscriber = SubscribesManager.getInstance().removeSubscribe();
            SubscribesManager.getInstance().addSubscribe(new Subscriber<AuthResult>() {
                @Override
                public void onCompleted() {
                    if (subscriber != null)
                        subscriber.onCompleted();
                    WBShareActivity.this.finish();
                }

                @Override
                public void onError(Throwable e) {
                    if (subscriber != null)
                        subscriber.onError(e);
                    WBShareActivity.this.finish();
                }

                @Override
                public void onNext(AuthResult result) {
                    if (subscriber != null)
                        subscriber.onNext(result);
                    WBShareActivity.this.finish();
                }
            });
            // Re-created while Weibo was in front: the share was sent, its answer is handled here.
            if (null != savedInstanceState) {
                mWeibo.handleWeiboResponse(this, getIntent());
            } else {
                mWeibo.share((ShareData) getIntent().getSerializableExtra(SHARE_DATA));
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Relies on mWeibo having been set in onCreate.
        mWeibo.handleWeiboResponse(this, intent);
    }

    @Override
    public void onWbShareSuccess() {

        Subscriber<? super AuthResult> subscriber = SubscribesManager.getInstance().removeSubscribe();
        // Only the auth type is set on the result.
        AuthResult result = new AuthResult();
        result.setAuthType(AuthType.TYPE_SINA_WEIBO);
        if (null != subscriber) {
            subscriber.onNext(result);
            // Both events go out in this order, so a consumer that reads completion without a
            // value as a cancel sees a success here.
            subscriber.onCompleted();
        } else {
            finish();
        }
    }

    @Override
    public void onWbShareCancel() {
        Subscriber<? super AuthResult> subscriber = SubscribesManager.getInstance().removeSubscribe();

        if (null != subscriber) {
            subscriber.onCompleted();
        } else {
            finish();
        }
    }

    @Override
    public void onWbShareFail() {
        Subscriber<? super AuthResult> subscriber = SubscribesManager.getInstance()
                .removeSubscribe();
        if (null != subscriber) {
            // A plain Throwable has a null message, so consumers reporting getMessage() receive
            // null.
            subscriber.onError(new Throwable());
        } else {
            finish();
        }
    }
}
