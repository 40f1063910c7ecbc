/*
 * Runs one WeChat operation chosen by the operation_type extra. Auth subscribes the pending
 * SubscribesManager subscriber to the WeiXin auth observable; friend and circle shares send the
 * ShareData through WeiXin or WeiXinCircle. Responses arrive as intents, handled in onNewIntent
 * or, after recreation, in onCreate. hadCalled records that one was handled and started marks the
 * first onResume, so a later resume without a response closes the screen.
 */
package com.soltabex.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lanrovan.android.monitorsdk.MonitorManager;
import com.soltabex.share.IAuthInfo;
import com.soltabex.share.R;
import com.soltabex.share.ShareData;
import com.soltabex.share.SubscribesManager;
import com.soltabex.share.auth.BaseWeiXinShare;
import com.soltabex.share.auth.WeiXin;
import com.soltabex.share.auth.WeiXinCircle;

public class WXBaseActivity extends Activity {

    private BaseWeiXinShare weixin;
    public static final String EXTRA_OPERATION_TYPE = "operation_type";
    public static final int OPERATION_TYPE_AUTH = 1;
    public static final int OPERATION_TYPE_SHARE_FRIEND = 2;
    public static final int OPERATION_TYPE_SHARE_CIRCLE = 3;
    private boolean hadCalled;
    private boolean started;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // After recreation weixin is rebuilt as WeiXin from the auth data saved in
            // onSaveInstanceState, even for a circle share, and only the launch intent is handled;
            // no new operation starts.
            weixin = new WeiXin(this, (IAuthInfo) savedInstanceState.getSerializable("auth_data"));
            if (weixin.handleIntent(getIntent())) {
                hadCalled = true;
            }
            MonitorManager.reportError("sdk-share-activitynotsaveinstance");
            return;
        }
        // A missing extra reads as 0, matches no operation and ends in the error toast.
        if (getIntent().getIntExtra(EXTRA_OPERATION_TYPE, 0) == OPERATION_TYPE_AUTH) {
            weixin = new WeiXin(this, (IAuthInfo) getIntent().getSerializableExtra("auth_data"));
            // The pending subscriber is removed and passed straight to subscribe; nothing takes
            // its place in the slot.
            weixin.doAuth().subscribe(SubscribesManager.getInstance().removeSubscribe());
        } else if (getIntent().getIntExtra(EXTRA_OPERATION_TYPE, 0) == OPERATION_TYPE_SHARE_FRIEND) {
            weixin = new WeiXin(this, (IAuthInfo) getIntent().getSerializableExtra("auth_data"));
            weixin.share((ShareData) getIntent().getSerializableExtra("share_data"));
        } else if (getIntent().getIntExtra(EXTRA_OPERATION_TYPE, 0) == OPERATION_TYPE_SHARE_CIRCLE) {
            weixin = new WeiXinCircle(this, (IAuthInfo) getIntent().getSerializableExtra("auth_data"));
            weixin.share((ShareData) getIntent().getSerializableExtra("share_data"));
        } else {
            Toast.makeText(this, getString(R.string.cs_error_parameter_message), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so that onCreate can rebuild weixin after recreation.
        outState.putSerializable("auth_data", getIntent().getSerializableExtra("auth_data"));
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (weixin.handleIntent(intent)) {
            hadCalled = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this screen without a WeChat response closes it
        if (started && !hadCalled) {
            finish();
        }
        // The first onResume only sets started, so the screen is not closed right after launch.
        // E.g. launch, resume (started becomes true), then a return with no response: resume sees
        // hadCalled false and finishes.
        started = true;
    }
}
