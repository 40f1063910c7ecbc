/*
 * Declares no members; all of its behavior comes from the inherited pay entry base activity.
 */
package com.lanrovan.android.appcreditloanmanager.wxapi;

import com.lanrovan.android.sdkpay.middleware.weixin.BasePayWXPayEntryActivity;

public class WXPayEntryActivity extends BasePayWXPayEntryActivity {
}
