/*
 * Carries the QR-code image path beside the base share data.
 */
package com.lanrovan.android.appcreditloanmanager.sdk.share;

import com.soltabex.share.ShareData;

/**
 * Share data plus the loan's QR-code image.
 */
public class LoanShareData extends ShareData {
    private static final long serialVersionUID = 1L;

    /**
     * ShareHelper puts this into the image path when the QR-code option is chosen and the value is
     * not empty.
     */
    private String mQrcode;

    public String getQrcode() {
        return mQrcode;
    }

    public void setQrcode(String qrcode) {
        mQrcode = qrcode;
    }
}
