/*
 * Static JavaScript-callable helpers that finish a web login inside a WebView. The page's result
 * JSON becomes a UserAccount applied as a TECENT_WEIBO login, then the hosting Activity's result
 * is set and its AuthorizeCallback is told to finish. The WebView's context must be an Activity
 * that also implements AuthorizeCallback.
 */
package com.lanrovan.android.loginregistersdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lanrovan.android.loginregistersdk.LoginType;
import com.lanrovan.android.loginregistersdk.LoginUtils;
import com.lanrovan.android.loginregistersdk.R;
import com.lanrovan.android.loginregistersdk.SessionManager;
import com.lanrovan.android.loginregistersdk.activity.LrLoginActivity;
import com.lanrovan.android.loginregistersdk.model.UserAccount;

import org.json.JSONObject;

public class WebLoginBridge {
    /**
     * 腾讯微博授权后台回调，保存登录信息
     */
    @JavascriptInterface
    public static void saveInformation(WebView webview, String result){
        Context context = webview.getContext();
        // Any other context is ignored silently, with no result set and no finish call.
        if((context == null || !(context instanceof Activity))
                || !(context instanceof AuthorizeCallback))
            return;
        // A null or blank result also returns without setting a result or calling onFinish.
        if(result != null && result.trim().length() > 0){
            result = result.trim();
            boolean suc = saveUserinfo(webview, result);
            authorizedResult((Activity) context, (AuthorizeCallback)context, suc);
        }

    }
    @JavascriptInterface
    public static boolean saveUserinfo(WebView webView, String userinfo){

        boolean flag = false;
        if (userinfo != null) {
            // Malformed JSON, or any exception from fromJson or applyLoginResult, is caught and
            // counts as false.
            try {
                JSONObject json = new JSONObject(userinfo);
                UserAccount ua = UserAccount.fromJson(json);
                flag = LrLoginActivity.applyLoginResult(ua,LoginType.TECENT_WEIBO);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    @JavascriptInterface
    public static void authorizedResult(Activity mActivity, AuthorizeCallback mCallback, boolean flag){
        if (flag) {
            // Both branches return the Activity's own launching Intent as result data.
            Intent intent = mActivity.getIntent();
            mActivity.setResult(Activity.RESULT_OK,intent);
        } else {
            Intent intent = mActivity.getIntent();
            mActivity.setResult(Activity.RESULT_CANCELED,intent);
            // A user who is still logged in sees the unmatched-user message; otherwise the
            // authorize-error message is shown.
            if(SessionManager.getInstance().isLoggedIn()){
                LoginUtils.showToastResId(R.string.lr_userUnmatched);
            }else{
                LoginUtils.showToastResId(R.string.lr_txtAppAuthorizeError);
            }
        }
        // onFinish runs on success and failure alike.
        mCallback.onFinish();
    }

    public interface AuthorizeCallback{
        public void onFinish();
    }
}
