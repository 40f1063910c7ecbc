/*
 * Declares no members; all of its behavior comes from the inherited share base activity.
 */
package com.lanrovan.android.appcreditloanmanager.wxapi;

import com.soltabex.share.activity.WXBaseActivity;

public class WXEntryActivity extends WXBaseActivity {
}
