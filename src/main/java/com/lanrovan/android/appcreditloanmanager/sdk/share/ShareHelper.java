package com.lanrovan.android.appcreditloanmanager.sdk.share;

import android.app.Activity;
import android.text.TextUtils;

import com.soltabex.share.AuthType;
import com.soltabex.share.ShareController;
import com.soltabex.share.ShareListener;

import java.util.ArrayList;

public class ShareHelper {

    /**
     * Shares through the given channels; with the QR-code option the loan's QR-code image is the
     * image shared.
     */
    public static void shareWithAuthTypes(Activity activity, LoanShareData shareData,
                                          ArrayList<AuthType> types, LoanAuthType qrcode,
                                          ShareListener listener) {
        if (qrcode == LoanAuthType.TYPE_QRCODE && !TextUtils.isEmpty(shareData.getQrcode())) {
            shareData.setImagePath(shareData.getQrcode());
        }
        ShareController.doShareAuthType(activity, shareData, types, listener);
    }
}
