/*
 * QQ login and share callbacks built on AuthBase, using a Tencent instance created from the app
 * key in IAuthInfo. doAuth wraps the SDK login flow in an Observable. A successful login fills an
 * AuthResult with the open id, token and expiry, then a user-info request adds the nickname before
 * the result is emitted. ShareUiListener turns share callbacks into the same AuthResult stream for
 * subclasses' doShare.
 */
package com.soltabex.share.auth;

import android.app.Activity;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.soltabex.share.AuthResult;
import com.soltabex.share.IAuthInfo;
import com.soltabex.share.R;

import org.json.JSONObject;
import org.json.JSONTokener;

import rx.Observable;
import rx.Subscriber;

public abstract class BaseQQ extends AuthBase {

    /**
     * Created once in the constructor and used by doAuth and by subclasses' sharing.
     */
    protected Tencent mTencent;

    public BaseQQ(Activity activity, IAuthInfo data) {
        super(activity, data);
        mTencent = Tencent.createInstance(getData().getAppKey(), activity);
    }

    @Override
    public Observable<AuthResult> doAuth() {
        return Observable.create(new Observable.OnSubscribe<AuthResult>() {
            @Override
            public void call(final Subscriber<? super AuthResult> subscriber) {
                if (mTencent == null) {
                    subscriber.onError(new Throwable(getActivity().getString(R.string.cs_error_parameter_message)));
                } else {
                    // Logging out a still-valid session first forces a fresh login, so the token
                    // and open id reported come from this attempt.
                    if (mTencent.isSessionValid()) { //清除之前的Session和用户信息
                        mTencent.logout(getActivity());
                    }
                    mTencent.login(getActivity(), "all", new IUiListener() {
                        @Override
                        public void onCancel() {
                            // A cancelled login completes the stream with no AuthResult, so
                            // callers must treat completion without onNext as a cancel.
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onComplete(final Object o) {
                            try {
                                JSONTokener jsonTokener = new JSONTokener(o.toString());
                                JSONObject joResult = new JSONObject(jsonTokener);
                                // The response is JSON whose ret field is 0 on success. Any other
                                // value is reported as an error carrying its msg field, and
                                // unparsable input lands in the catch below.
                                final int ret = joResult.getInt("ret");
                                if (ret == 0) {
                                    final AuthResult result = new AuthResult();
                                    result.setAuthType(getData().getType());
                                    result.setSourceAccount(mTencent.getOpenId());
                                    result.setToken(mTencent.getAccessToken());
                                    result.setExpiresTime(mTencent.getExpiresIn());
                                    UserInfo info = new UserInfo(getActivity(),
                                            mTencent.getQQToken()); //获取用户信息
                                    // The nickname lookup is best effort. Each of its callbacks,
                                    // including error, cancel and a parse failure, still emits the
                                    // token result and completes; only the nickname may be
                                    // missing.
                                    info.getUserInfo(new IUiListener() {
                                        @Override
                                        public void onComplete(Object response) {
                                            try {
                                                JSONTokener jsonTokener1 = new JSONTokener(response.toString());
                                                JSONObject joResult1 = new JSONObject(jsonTokener1);
                                                final int ret = joResult1.getInt("ret");
                                                if (ret == 0) {
                                                    final String nickname = joResult1.getString("nickname");
                                                    result.setNickName(nickname);
                                                }
                                                subscriber.onNext(result);
                                                subscriber.onCompleted();
                                            } catch (Exception e) {
                                                subscriber.onNext(result);
                                                subscriber.onCompleted();
                                            }
                                        }

                                        @Override
                                        public void onError(UiError uiError) {
                                            subscriber.onNext(result);
                                            subscriber.onCompleted();
                                        }

                                        @Override
                                        public void onCancel() {
                                            subscriber.onNext(result);
                                            subscriber.onCompleted();
                                        }
                                    });
                                } else {
                                    subscriber.onError(new Throwable(joResult.getString("msg")));
                                }
                            } catch (Exception e) {
                                // Covers JSON parse failures, missing ret or msg fields, and
                                // exceptions thrown while starting the user-info request.
                                subscriber.onError(new Throwable(e.getMessage()));
                            }
                        }

                        @Override
                        public void onError(final UiError uiError) {
                            // The SDK's error message becomes the Throwable message, and its error
                            // code is not passed on.
                            subscriber.onError(new Throwable(uiError.errorMessage));
                        }
                    });
                }
            }
        });
    }

    /**
     * Adapts QQ share callbacks to an Rx subscriber. ret 0 emits an AuthResult holding only the
     * auth type, and a cancel just completes. Other ret values or bad JSON fail with the raw
     * response text as the message.
     */
    protected class ShareUiListener implements IUiListener {

        public Subscriber<? super AuthResult> subscriber;

        public ShareUiListener(Subscriber<? super AuthResult> subscriber) {
            this.subscriber = subscriber;
        }

        @Override
        public void onCancel() {
            subscriber.onCompleted();
        }

        @Override
        public void onComplete(final Object o) {
            try {
                JSONTokener jsonTokener = new JSONTokener(o.toString());
                JSONObject joResult = new JSONObject(jsonTokener);
                final int ret = joResult.getInt("ret");
                if (ret == 0) {
                    AuthResult result = new AuthResult();
                    result.setAuthType(getData().getType());
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new Throwable(o.toString()));
                }
            } catch (Exception e) {
                subscriber.onError(new Throwable(o.toString()));
            }
        }

        @Override
        public void onError(final UiError uiError) {
            subscriber.onError(new Throwable(uiError.errorMessage));
        }
    }
}
