package com.soltabex.share.pay;

import com.soltabex.share.pay.data.RePaymentAuthInfo;

/**
 * Gives RePayController the WeChat keys each repayment is made with.
 */
public interface IRePayInfo {

    RePaymentAuthInfo getAuthInfo();
}
