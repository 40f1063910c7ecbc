/*
 * A callback interface for a repayment: one call as it begins, and one with its Result.
 */
package com.soltabex.share.pay;

import com.soltabex.share.pay.data.Result;

/**
 * 还款回调：开始与结束。
 */
public interface IPayListener {

    void onPayStart();

    void onPayFinish(Result result);
}
