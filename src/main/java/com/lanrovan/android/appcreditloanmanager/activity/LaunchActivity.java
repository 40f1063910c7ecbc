/*
 * Splash screen that starts a one-time activation request in the background, then opens the loan
 * home screen after a fixed 2000 ms delay and closes itself. The delay does not wait for
 * activation. Only the saved "Activation" flag decides whether a later launch sends the request
 * again.
 */
package com.lanrovan.android.appcreditloanmanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.android.volley.Response;
import com.lanrovan.android.appcreditloanmanager.R;
import com.lanrovan.android.appcreditloanmanager.activation.ActivateRequester;
import com.lanrovan.android.appcreditloanmanager.activation.model.ActivateResponse;
import com.lanrovan.android.appcreditloanmanager.util.AppPreferences;
import com.lanrovan.lib.wacvolley.toolbox.WacError;
import com.lanrovan.lib.wacvolley.toolbox.WacErrorListener;

public class LaunchActivity extends Activity{
    /**
     * Holds the delayed navigation so that onDestroy can cancel it.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        checkActivation();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openMainActivity();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback, so the delayed open never fires once the
        // splash is destroyed, for example when the user backs out within the 2000 ms.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void checkActivation() {
        //检查是否激活，未激活则激活
        if (!AppPreferences.getInstance().getBoolean("Activation", false)) {
            ActivateRequester.getInstance(this).activate(new Response.Listener<ActivateResponse>() {

                @Override
                public void onResponse(ActivateResponse activateResponse) {
                    AppPreferences.getInstance().saveBoolean(
                            "Activation", true);
                }
            }, new WacErrorListener() {
                @Override
                public void onErrorResponse(WacError volleyError) {
                }
            });
        }
    }

    private void openMainActivity() {
        //进入首页
        Intent intent = new Intent(this, LoanMainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so pressing back on the home screen
        // does not return here.
        finish();
    }
}
