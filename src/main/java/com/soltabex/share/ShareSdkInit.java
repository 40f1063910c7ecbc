/*
 * A static entry point through which the host starts the share and repay code, passing on its
 * context, repay keys and channel keys.
 */
package com.soltabex.share;

import android.content.Context;

import com.soltabex.share.pay.IRePayInfo;

import java.util.Map;

public class ShareSdkInit {

    /**
     * Passes all three arguments unchanged to ShareController.init.
     */
    public static void initSDK(final Context context, final IRePayInfo repayInfo, final Map<AuthType, IAuthInfo> authInfoMap) {
        ShareController.init(context, repayInfo, authInfoMap);
    }

}
