/*
 * Activity that WeChat's SDK opens with a pay result: the first intent and any later one go to
 * handleIntent, which calls onResp; the answer's message and code are posted on the default
 * EventBus and the activity closes.
 */
package com.lanrovan.android.sdkpay.middleware.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrovan.android.sdkpay.middleware.alipay.PaySDK;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * Receives WeChat's pay answer and posts it as a WXPayEvent for the pay JS handler.
 */
public class BasePayWXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, PaySDK.getWxAppId());
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent, not the one that created the
        // activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        EventBus.getDefault().post(new WXPayEvent(resp.errStr, resp.errCode));
        // Finishing right after posting means one answer ends the activity and nothing is shown.
        finish();
    }
}
