package com.lanrovan.android.appcreditloanmanager.sdk.share;

/**
 * The app's own share channel beside com.soltabex.share.AuthType: the loan's QR code, channel
 * code 6 (after the five codes of ShareJsonData.type2Int).
 */
public enum LoanAuthType {
    TYPE_QRCODE;

    public static int defaultCode = 6;
}
