/*
 * Hosts a SinaWeibo auth. On a fresh start it takes the pending subscriber from SubscribesManager,
 * runs doAuth and passes each event to that subscriber before finishing itself. onActivityResult
 * hands the first result to mWeibo and then drops it, so later results are ignored.
 */
package com.soltabex.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lanrovan.android.monitorsdk.MonitorManager;
import com.soltabex.share.AuthResult;
import com.soltabex.share.IAuthInfo;
import com.soltabex.share.SubscribesManager;
import com.soltabex.share.auth.SinaWeibo;

import rx.Subscriber;

public class WBAuthActivity extends Activity {

    private SinaWeibo mWeibo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance does not restart auth: it shows a long toast, reports to
        // MonitorManager and keeps mWeibo null, so activity results are ignored.
        if (savedInstanceState != null) {
            Toast.makeText(this, "请关闭设置->开发者选项->不保留活动",
                    Toast.LENGTH_LONG).show();
            MonitorManager.reportError("sdk-share-activitynotsaveinstance");
            return;
        }
        mWeibo = new SinaWeibo(this, (IAuthInfo)getIntent().getSerializableExtra("auth_data"));

        // Used below with no null check, so a subscriber must be registered before this activity
        // starts.
        final Subscriber<? super AuthResult> subscriber = SubscribesManager.getInstance().removeSubscribe();
        mWeibo.doAuth().subscribe(new Subscriber<AuthResult>() {
            @Override
            public void onCompleted() {
                subscriber.onCompleted();
                WBAuthActivity.this.finish();
            }

            @Override
            public void onError(Throwable e) {
                subscriber.onError(e);
                WBAuthActivity.this.finish();
            }

            @Override
            public void onNext(AuthResult result) {
                subscriber.onNext(result);
                WBAuthActivity.this.finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != mWeibo) {
            mWeibo.onActivityResult(requestCode, resultCode, data);
            mWeibo = null;
        }
    }


}
