/*
 * Opens a repayment web page through IWXAPI, passing the repayment fields as URL query parameters.
 * All instances share one IWXAPI, created on first construction with the appID from
 * RePayController. pay calls onPayStart first. It then reports failure if the client app is
 * missing, or otherwise reports whether sendReq accepted the request.
 */
package com.soltabex.share.pay;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.tencent.mm.sdk.modelbiz.OpenWebview;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.soltabex.share.R;
import com.soltabex.share.pay.data.RePaymentAuthInfo;
import com.soltabex.share.pay.data.RepaymentInfo;
import com.soltabex.share.pay.data.Result;

/**
 * 实现微信代付款。
 */

public class WXRePay {
    private static final String WEIXIN_URL = "https://wx-credit-repay.tenpay.com/v2/hybrid/www/weixin/creditcard/card.shtml";
    private Context mContext;

    /**
     * Created once under the class lock. Later instances reuse it even if RePayController's auth
     * info now holds another appID.
     */
    private static IWXAPI sApi;

    public WXRePay(Context context) {
        RePaymentAuthInfo mrePaymentAuthInfo = RePayController.getCallback().getAuthInfo();
        mContext = context.getApplicationContext();
        synchronized (WXRePay.class) {
            if (sApi == null) {
                sApi = WXAPIFactory.createWXAPI(mContext, mrePaymentAuthInfo.appID, false);
                sApi.registerApp(mrePaymentAuthInfo.appID);
            }
        }
    }

    public void pay(RepaymentInfo rePaymentInfo, IPayListener listener) {
        if (listener != null) {
            listener.onPayStart();
        }
        //检测是否安装微信
        if (!sApi.isWXAppInstalled()) {
            if (listener != null) {
                listener.onPayFinish(new Result(false, mContext.getString(R.string.rp_wx_notinstalled)));
            }
            return;
        }
        //在微信中打开还款页面
        OpenWebview.Req req = new OpenWebview.Req();
        // Every repayment field is URL-encoded, while showwxpaytitle and channel_id are fixed
        // values. The sign is generated from the repayment info at this call.
        req.url = String.format("%s?showwxpaytitle=%s&channel_id=%s&bank_alias=%s&card_tail=%s&card_name=%s&amount=%s&time_stamp=%s&sign=%s&partner_id=%s",
                WEIXIN_URL, 1, 8, encode(rePaymentInfo.bank_alias), encode(rePaymentInfo.card_tail), encode(rePaymentInfo.card_name), encode(rePaymentInfo.amount), encode(rePaymentInfo.time_stamp), encode(rePaymentInfo.generateSign()), encode(rePaymentInfo.partner_id));
        // true means only that the request was handed to the client app, not that a repayment
        // completed.
        boolean result = sApi.sendReq(req);
        if (listener != null) {
            if (result) {
                listener.onPayFinish(new Result(true, ""));
            } else {
                listener.onPayFinish(new Result(false, mContext.getString(R.string.rp_wx_openwebview_failed)));
            }
        }
    }

    private static String encode(Object value) {
        try {
            // Example: "a b+c" encodes to a+b%2Bc, then becomes a%20b%2Bc. A null value becomes
            // the text null through String.valueOf.
            return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
