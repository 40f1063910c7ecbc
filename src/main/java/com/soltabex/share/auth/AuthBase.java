/*
 * Base for share and auth providers that turns a ShareData into a local image path and hands that
 * path to the subclass's doShare. share stores the data, then the path is resolved on a new
 * thread. A missing image path gives the SHARE_LOGO asset, an http(s) path is downloaded with that
 * asset as fallback, and any other path is used as given. On the main thread the pending
 * subscriber is taken from SubscribesManager and subscribed to doShare, while a progress dialog
 * covers the wait.
 */
package com.soltabex.share.auth;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.soltabex.share.AuthResult;
import com.soltabex.share.IAuthInfo;
import com.soltabex.share.ShareData;
import com.soltabex.share.SubscribesManager;
import com.soltabex.share.ui.CustomProgressDialog;
import com.soltabex.share.util.Helper;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class AuthBase implements IAuth {

    private IAuthInfo mData;
    private Activity mActivity;
    private ShareData mShareData;
    /**
     * Progress dialog is created lazily on the first share and reused by later shares on the same
     * instance.
     */
    private Dialog mCustomProgress;

    public AuthBase(Activity activity, IAuthInfo data) {
        this.mActivity = activity;
        this.mData = data;
    }

    protected IAuthInfo getData() {
        return mData;
    }

    protected Activity getActivity() {
        return mActivity;
    }

    public ShareData getShareData() {
        return mShareData;
    }

    @Override
    public final void share(ShareData shareData) {
        // Stored before the async work starts, so subclasses' doShare can read the title, url and
        // description through getShareData.
        this.mShareData = shareData;
        shareWithImage(shareData);
    }

    private void shareWithImage(ShareData shareData) {
        Observable.just(shareData)
                .map(new Func1<ShareData, String>() { //隐藏耗时
                    @Override
                    public String call(ShareData shareData) {
                        String localFilePath;
                        if (TextUtils.isEmpty(shareData.getImagePath())) {
                            localFilePath = Helper.getAssentFilePath(mActivity, IAuth.SHARE_LOGO);
                        } else if (shareData.getImagePath().startsWith("http://") || shareData.getImagePath().startsWith("https://")) {
                            localFilePath = Helper.createLanrovanPhotoFile(mActivity) + "/" + shareData.getImagePath().substring(Math.min(shareData.getImagePath().length(), shareData.getImagePath().lastIndexOf("/") + 1));
                            if (!Helper.downloadShareImageFile(shareData.getImagePath(), localFilePath)) {
                                localFilePath = Helper.getAssentFilePath(mActivity, IAuth.SHARE_LOGO);
                            } //耗时在这里
                        } else {
                            localFilePath = shareData.getImagePath();
                        }
                        return localFilePath;
                    }
                })
                .subscribeOn(Schedulers.newThread())//设置在哪里执行
                .observeOn(AndroidSchedulers.mainThread()) //设置在在哪里订阅
                .subscribe(new Subscriber<String>() { //在这里订阅,所以使用在这里拥有mCustomProgress dialog
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (mCustomProgress == null)
                            mCustomProgress = new CustomProgressDialog(mActivity);
                        if (!mActivity.isFinishing() && !mCustomProgress.isShowing())
                            mCustomProgress.show();
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mCustomProgress != null && mCustomProgress.isShowing())
                            mCustomProgress.dismiss();
                        // Errors go to the subscriber registered with SubscribesManager, which is
                        // removed so that it gets only this one outcome.
                        Subscriber<? super AuthResult> sub = SubscribesManager.getInstance().removeSubscribe();
                        if (sub != null)
                            sub.onError(e);
                    }

                    @Override
                    public void onNext(String localFilePath) {
                        // If no subscriber was registered beforehand, doShare is never invoked and
                        // nothing is shared.
                        Subscriber<? super AuthResult> sub = SubscribesManager.getInstance().removeSubscribe();
                        if (sub != null) {
                            Observable<AuthResult> observable = doShare(localFilePath);
                            observable.subscribe(sub);
                        }
                        if (mCustomProgress != null && mCustomProgress.isShowing())
                            mCustomProgress.dismiss();
                    }
                });
    }



    /**
     * Receives the resolved path, which can be an asset path, a downloaded file or the caller's
     * own path, and returns the Observable that the pending subscriber is attached to.
     */
    protected abstract Observable<AuthResult> doShare(String localFilePath);
}
