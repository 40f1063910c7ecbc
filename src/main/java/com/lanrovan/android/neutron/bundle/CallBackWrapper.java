/*
 * Wraps a callback that may be null, so a bundle can always call it; results and errors reach the
 * inner callback only when one exists. Errors are range-checked differently on the two paths:
 * onError requires NeutronError codes of 1000 or more, and dispatchError requires 1 to 999, which
 * follows ErrorCode's split between event codes and module codes.
 */
package com.lanrovan.android.neutron.bundle;

/**
 * 回调Callback包装类
 *
 */
public class CallBackWrapper<T> implements NeutronCallBack<T> {

    private NeutronCallBack callBack;

    public CallBackWrapper(NeutronCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onDone(T t) {
        if (callBack != null) {
            callBack.onDone(t);
        }
    }

    @Override
    public void onError(Error error) {
        // The trace is printed even with no inner callback. A NeutronError below 1000, such as the
        // 404 from TargetNotImplementException, makes checkCode throw IllegalArgumentException
        // instead of being delivered.
        error.printStackTrace();
        if (callBack != null) {
            if (error instanceof NeutronError) {
                NeutronError err = (NeutronError) error;
                checkCode(err);
                callBack.onError(err);
            } else {
                callBack.onError(error);
            }
        }
    }

    public void dispatchError(NeutronError error) {
        if (callBack != null) {
            // Checked only when a callback exists; for example, code 0 or 1000 throws here.
            if (error.getCode() < 1 || error.getCode() > 999) {
                throw new IllegalArgumentException("参数内部code必须大于等于1且小于等于999");
            }
            callBack.onError(error);
        }
    }

    private void checkCode(NeutronError neutronError) {
        int code = neutronError.getCode();
        if (code < 1000) {
            throw new IllegalArgumentException("参数code必须大于999");
        }
    }
}
