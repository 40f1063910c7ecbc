/*
 * Bridges an Rx Subscriber of AuthResult to a ShareListener. onNext reports success, onError
 * reports the message, or a resource string for a null throwable, and completion with no prior
 * onNext is reported as a cancel.
 */
package com.soltabex.share;

import com.lanrovan.lib.common.sdk.SdkManager;

import rx.Subscriber;

public class SubscribeToCallback extends Subscriber<AuthResult> {

    private ShareListener mListener;
    /**
     * Set by onNext so that the onCompleted after a success does not also report a cancel.
     */
    private boolean mIsSuccess;

    public SubscribeToCallback(ShareListener listener) {
        mListener = listener;
    }


    @Override
    public void onCompleted() {
        if (null != mListener && !mIsSuccess) {
            mListener.onCancel();
        }
    }

    @Override
    public void onError(Throwable e) {
        if (null != mListener) {
            mListener.onError(null == e ? SdkManager.getInstance().getContext().getString(
                    R.string.cs_Failed) : e.getMessage());
        }
    }

    @Override
    public void onNext(AuthResult result) {
        mIsSuccess = true;
        if (null != mListener) {
            mListener.onSuccess(result);
        }
    }
}
