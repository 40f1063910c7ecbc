/*
 * Handles request errors before the subclass sees them. Code 5004 logs out when login is enabled,
 * opens the middleware screen at most once per second across all instances, and reports the error.
 * Code 5005 asks the router for a token refresh, then re-sends the stored request copy with a
 * fresh token and trace id. Any other code is reported directly through onRequestError. setRequest
 * must be called before the request runs, or a successful refresh has nothing to re-send and
 * onRequestError is not called.
 */
package com.lanrovan.android.loginregistersdk.request;

import android.content.Intent;

import com.lanrovan.android.loginregistersdk.LoginSdk;
import com.lanrovan.android.loginregistersdk.LoginUtils;
import com.lanrovan.android.loginregistersdk.activity.LrTranseMiddlewareActivity;
import com.lanrovan.android.neutron.NeutronRouter;
import com.lanrovan.android.neutron.bundle.NeutronCallBack;
import com.lanrovan.android.point.SessionManager;
import com.lanrovan.lib.common.sdk.SdkManager;
import com.lanrovan.lib.volleytools.VolleyTools;
import com.lanrovan.lib.wacvolley.toolbox.WacError;
import com.lanrovan.lib.wacvolley.toolbox.WacErrorListener;
import com.lanrovan.lib.wacvolley.toolbox.WacRequest;

public abstract class AuthErrorListener extends WacErrorListener {
    /**
     * Static, so the one-second window is shared by every listener instance.
     */
    private static long lastRedirectTime = 0;
    /**
     * Holds the result of copy() so the request can be queued again after a token refresh.
     */
    private WacRequest pendingRequest;

    public void setRequest(LoginJsonRequest wacRequest) {
        pendingRequest = wacRequest.copy();
    }

    public void setRequest(FileUploadRequest lrImagePostRequest) {
        pendingRequest = lrImagePostRequest.copy();
    }

    @Override
    public void onErrorResponse(final WacError wacError) {
        if (wacError.getErrCode() == 5004) {
            if (LoginSdk.getInstance().isLoginEnabled()) {
                NeutronRouter.getInstance().open("nt://sdk-user/logout");
            }

            // Avoid opening the middleware screen repeatedly within one second
            long current5004 = System.currentTimeMillis();
            // For example, errors at t=1000 and t=1500 ms open the screen only once, but each
            // still reaches onRequestError.
            if (current5004 - lastRedirectTime > 1000) {
                Intent intent = new Intent(LoginUtils.getContext(), LrTranseMiddlewareActivity.class);
                // Starting an activity from a context that is not an Activity requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LoginUtils.getContext().startActivity(intent);
                lastRedirectTime = current5004;
            }
            onRequestError(wacError);
        } else if (wacError.getErrCode() == 5005) {
            NeutronRouter.getInstance().open("nt://sdk-user/refreshtoken", null, new NeutronCallBack() {
                @Override
                public void onDone(Object o) {
                    handleRefreshResult((String)o);
                }

                public void handleRefreshResult(String result) {
                    // With no stored request, a successful refresh ends here and the subclass
                    // hears nothing.
                    if (pendingRequest != null) {
                        // A fresh token and trace id are set on the copy so the retry does not
                        // carry the headers that caused the 5005.
                        pendingRequest.addHeader("X-Access-Token",
                                SdkManager.getInstance().getExtractor().getToken());
                        pendingRequest.addHeader("X-Trace-Id",
                                SessionManager.getInstance().createSessionId());
                        VolleyTools.getDefaultRequestQueue().add(pendingRequest);
                    }
                }

                @Override
                public void onError(Error error) {
                    // If the refresh fails, the subclass receives the original 5005 error.
                    onRequestError(wacError);
                }
            });
        } else {
            onRequestError(wacError);
        }
    }

    /**
     * Subclasses receive every error that is not resolved by a successful token-refresh retry.
     */
    public abstract void onRequestError(WacError wacError);
}
