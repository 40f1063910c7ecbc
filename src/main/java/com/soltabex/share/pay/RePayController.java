/*
 * Static entry point for card repayment. init stores the application context and an IRePayInfo,
 * and repay checks the auth and repayment data before handing off to WXRePay. init must run before
 * repay, because the auth lookup, the error strings and the WXRePay constructor all read the
 * stored state. A failed check reaches the listener's onPayFinish without onPayStart, and no
 * payment page is opened.
 */
package com.soltabex.share.pay;

import android.content.Context;
import android.text.TextUtils;

import com.soltabex.share.R;
import com.soltabex.share.pay.data.RePaymentAuthInfo;
import com.soltabex.share.pay.data.RepaymentInfo;
import com.soltabex.share.pay.data.Result;

/**
 * 微信代付入口类，对外暴露接口。
 */
public class RePayController {
    /**
     * 上下文环境。
     */
    private static Context sContext;

    /**
     * 缓存回调接口，用于获取认证参数。
     */
    private static IRePayInfo sCallback;

    /**
     * Stores the application context rather than the one passed in, so the static field does not
     * hold a short-lived activity. synchronized serializes concurrent init calls.
     */
    public static synchronized void init(Context context, IRePayInfo authInfo) {
        sContext = context.getApplicationContext();
        sCallback = authInfo;
    }

    static Context getContext() {
        return sContext;
    }

    /**
     * 获取认证参数。
     *
     * @return 认证参数。
     */
    static IRePayInfo getCallback() {
        return sCallback;
    }

    /**
     * 还款。
     *
     * @param rePaymentInfo 还款参数。
     * @param caller        回调接口，用于回调还款结果。
     */
    public static void repay(RepaymentInfo rePaymentInfo, IPayListener caller) {
        // The auth info is fetched again on every call, so whatever IRePayInfo returns now is what
        // gets checked.
        RePaymentAuthInfo authInfo = getCallback().getAuthInfo();
        //预置条件判断
        Context context = sContext;
        Result validateResult = validateArgs(authInfo, rePaymentInfo);
        // With a null caller, a failed check simply returns with no signal.
        if (!validateResult.isSuccess) {
            if (caller != null) {
                caller.onPayFinish(validateResult);
            }
            return;
        }
        WXRePay payManager = new WXRePay(context.getApplicationContext());
        payManager.pay(rePaymentInfo, caller);
    }

    /**
     * 检查还款的参数信息是否合法。
     *
     * @param authInfo 第三方授权信息。
     * @param data     还款参数。
     * @return 检查结果（成功or失败以及失败原因）。
     */
    private static Result validateArgs(RePaymentAuthInfo authInfo, RepaymentInfo data) {
        // Checks run in order and stop at the first failure. Example: an empty appSecret together
        // with null data yields only the auth-info message.
        if (authInfo == null) {
            return new Result(false, getContext().getString(R.string.rp_wx_authinfo_invalid));
        } else if (TextUtils.isEmpty(authInfo.appID) || TextUtils.isEmpty(authInfo.appSecret)) {
            return new Result(false, getContext().getString(R.string.rp_wx_authinfo_invalid));
        }
        if (data == null) {
            return new Result(false, getContext().getString(R.string.rp_wx_repaymentinfo_invalid));
        } else if (TextUtils.isEmpty(data.card_tail)
                || TextUtils.isEmpty(data.amount)
                || TextUtils.isEmpty(data.bank_alias)
                || TextUtils.isEmpty(data.partner_id)
                || TextUtils.isEmpty(data.time_stamp)) {
            return new Result(false, getContext().getString(R.string.rp_wx_repaymentinfo_invalid));
        }
        return new Result(true, "");
    }
}
