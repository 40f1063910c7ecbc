/*
 * Reacts to token errors reported by the common SDK by choosing a recovery path from the error
 * code. Code 5004 logs the session out and opens the login screen in a new task, reporting 0 on
 * success and -1 on cancel. Codes 5005 and 409 refetch login info on a worker thread and pass the
 * response code and message back on the main thread. Any other code is only logged.
 */
package com.lanrovan.android.appcreditloanmanager.sdk;

import android.os.Handler;
import android.os.Looper;

import com.lanrovan.android.ccmloginregister.CcmLoginLauncher;
import com.lanrovan.android.ccmloginregister.bridge.CcmLoginBridge;
import com.lanrovan.android.appcreditloanmanager.util.AppContext;
import com.lanrovan.android.loginregistersdk.SessionManager;
import com.lanrovan.android.loginregistersdk.request.LoginResponse;
import com.lanrovan.lib.common.log.Logger;
import com.lanrovan.lib.common.sdk.TokenErrorHandler;

/**
 * 功能描述： Token失效刷新处理类
 */
public class RefreshTokenHandler implements TokenErrorHandler {

    @Override
    public void handleTokenError(int code, final String msg, final RefreshListener refreshTokenListener) {
        Logger.debug("tokenFailed", code + "");
        // Logout happens before the login screen opens, so the old session is cleared even if the
        // user cancels.
        if (code == 5004) {
            SessionManager.getInstance().logout();

            CcmLoginLauncher.startLoginNewTask(AppContext.getApplication(), new CcmLoginBridge() {
                @Override
                public void onCancel() {
                    if (refreshTokenListener != null) {
                        refreshTokenListener.onResult(-1, "");
                    }
                }

                @Override
                public void onSuccess() {
                    if (refreshTokenListener != null) {
                        refreshTokenListener.onResult(0, null);
                    }

                }
            }, true, true);
        } else if (code == 5005 || code == 409) {
            // For 409 the message is shown as a toast, but only while a session is still logged
            // in. Code 5005 refetches without any toast.
            if (code == 409) {
                if (SessionManager.getInstance().isLoggedIn()) {
                    AppContext.showToast(msg);
                }
            }
            // fetchLoginInfo runs off the main thread. Its result is posted back through a
            // main-looper Handler, so the listener is called on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final LoginResponse lrLoginResponse = SessionManager.getInstance().fetchLoginInfo();

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (refreshTokenListener != null) {
                                refreshTokenListener.onResult(lrLoginResponse.code, lrLoginResponse.msg);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public void onException(Throwable e) {

    }

    @Override
    public void handleTokenErrorCode(int errorCode, String msg) {
        // Takes the same code paths with no listener, so the outcome of the login or refetch is
        // not reported back.
        handleTokenError(errorCode, msg, null);
    }

}
