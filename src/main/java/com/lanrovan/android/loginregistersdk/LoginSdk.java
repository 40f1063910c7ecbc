/*
 * Entry point of the login feature. A singleton holds feature flags, the message sink used for
 * user-facing messages and auth settings per AuthType, and static helpers fetch the user's account
 * info, refresh the cached avatar and open account web pages. fetchUserInfo keeps the last
 * response in a static cache and copies the nickname and phone fields into SessionManager's user
 * info. openPasswordPage and openBindMobilePage use that cache when it is present and otherwise
 * fetch first. The fetch and both page openers only do their work when the SDK extractor's
 * isDebug() returns true.
 */
package com.lanrovan.android.loginregistersdk;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.wacai.webview.WebViewSdk;
import com.lanrovan.android.loginregistersdk.c.MessageSink;
import com.lanrovan.android.loginregistersdk.c.ToastMessageSink;
import com.lanrovan.android.loginregistersdk.model.AvatarResponse;
import com.lanrovan.android.loginregistersdk.model.ListInfoResponse;
import com.lanrovan.android.loginregistersdk.request.AuthErrorListener;
import com.lanrovan.android.loginregistersdk.request.LoginApi;
import com.lanrovan.android.loginregistersdk.e.AccountFlags;
import com.lanrovan.android.loginregistersdk.e.AvatarHelper;
import com.lanrovan.android.loginregistersdk.widget.ChooseHeadPicDialog;
import com.lanrovan.lib.common.sdk.SdkManager;
import com.lanrovan.lib.wacvolley.toolbox.WacError;
import com.soltabex.share.AuthType;
import com.soltabex.share.IAuthInfo;

import java.util.HashMap;

public final class LoginSdk {
    public boolean isLoginEnabled() {
        return loginEnabled;
    }

    public boolean isRegisterEnabled() {
        return registerEnabled;
    }

    public UserChangeForwarder getUserChangeForwarder() {
        return userChangeForwarder;
    }

    private final UserChangeForwarder userChangeForwarder = new UserChangeForwarder();

    private boolean loginEnabled = true;

    private boolean registerEnabled = true;

    public MessageSink getStorage() {
        return storage;
    }

    /**
     * LoginUtils.showToast and showToastResId send their messages through this sink.
     */
    private MessageSink storage = new ToastMessageSink();

    private static final LoginSdk instance = new LoginSdk();

    public static LoginSdk getInstance() {
        return instance;
    }

    private HashMap<AuthType, IAuthInfo> authInfos = new HashMap<AuthType, IAuthInfo>();

    public void putAuthInfo(IAuthInfo authInfo) {
        // One entry per AuthType: putting a second info of the same type replaces the first.
        authInfos.put(authInfo.getType(), authInfo);
    }

    public IAuthInfo getAuthInfo(AuthType type) {
        return authInfos.get(type);
    }

    private LoginSdk() {

    }

    public static void showLoginWidget(Activity activity) {
        ChooseHeadPicDialog.showDialog(activity);
    }

    /**
     * Static, so it outlives any Activity. Each successful fetchUserInfo sets it, and only
     * clearCachedUserInfo resets it.
     */
    private static ListInfoResponse cachedUserInfo;
    /**
     * Shared listener stored by fetchUserInfo when mode is true. It receives the success or error
     * of every later fetch, not just its own.
     */
    private static LoginInfoListener infoListener;

    public static void refreshHeadUrl() {
        LoginApi.getAvatarPath(new Response.Listener<AvatarResponse>() {
            @Override
            public void onResponse(AvatarResponse lrHeadUrlResponse) {
                // An empty avatar path leaves the current image as it is.
                if (!TextUtils.isEmpty(lrHeadUrlResponse.avatar)) {
                    String oldUrl = AvatarHelper.getSavedAvatarUrl();
                    String newUrl = lrHeadUrlResponse.avatar + "?imageMogr2/format/jpg";
                    // Downloads only when the local file is missing, no URL was saved, or the URL
                    // has changed. For example, avatar "a/b.png" becomes
                    // "a/b.png?imageMogr2/format/jpg"; if that equals the saved URL and the file
                    // exists, nothing is loaded.
                    if (!AvatarHelper.getAvatarFile().exists() || TextUtils.isEmpty(oldUrl)
                            || !oldUrl.equals(newUrl)) {
                        LoginApi.loadImage(newUrl);
                    }
                }
            }
        }, new AuthErrorListener() {
            // A failed request produces no message and calls no callback here.
            @Override
            public void onRequestError(WacError wacError) {

            }
        });
    }

    public static void fetchUserInfo(Activity activity, final LoginInfoListener onGetInfoListener, final boolean mode) {

        // mode true makes the listener the shared infoListener. mode false keeps it local, so it
        // is called once and only on this request's success.
        if (onGetInfoListener != null && mode){
            infoListener = onGetInfoListener;
        }

        // When isDebug() is false, no request is made and no listener is called.
        if (SdkManager.getInstance().getExtractor().isDebug()) {

            Response.Listener<ListInfoResponse> listener = new Response.Listener<ListInfoResponse>() {
                @Override
                public void onResponse(ListInfoResponse response) {
                    cachedUserInfo = response;
                    SessionManager.getInstance().getUserInfo().setNickName(response.nickName);
                    // Bound needs both an activated SMS flag and a non-empty number; for example,
                    // activateSMS true with an empty mobNum gives false.
                    SessionManager.getInstance().getUserInfo().setMobNumBound(response.activateSMS && !TextUtils.isEmpty(response.mobNum));
                    SessionManager.getInstance().getUserInfo().setMobNum(response.mobNum);

                    if (infoListener != null) {
                        infoListener.onLoginInfo(new AccountFlags(response));
                    }

                    // A one-shot listener is skipped on error, so callers passing mode false never
                    // hear about failures.
                    if (!mode && onGetInfoListener != null){
                        onGetInfoListener.onLoginInfo(new AccountFlags(response));
                    }


                }
            };

            LoginApi.getListInfoH5(listener, new AuthErrorListener() {
                @Override
                public void onRequestError(WacError wacError) {
                    String errorMessage = wacError.getMessage();
                    // The error message is shown to the user before the shared listener is told.
                    LoginUtils.showToast(errorMessage);
                    if (infoListener != null) {
                        infoListener.onLoginInfoError(wacError);
                    }
                }
            });

        }
    }

    public static void clearCachedUserInfo() {
        // After this, the next page opener fetches fresh account info instead of using the cached
        // response.
        cachedUserInfo = null;
    }

    public static void openPasswordPage(final Activity activity) {

        if (!SdkManager.getInstance().getExtractor().isDebug()) {
            // When isDebug() is false, the user only sees the lr_remain_login message.
            LoginUtils.showToastResId(R.string.lr_remain_login);
        } else {
            LoginInfoListener listener = new LoginInfoListener() {
                @Override
                public void onLoginInfo(AccountFlags result) {
                    String url;

                    // Accounts that already log in with a password get the change page; all others
                    // get the set page.
                    if (result.getPasswordLogin()) {
                        // For example, with version code 123 the result is base +
                        // "/change_pwd_h5?need_zinfo=1&lanrovanClientNav=0&platform=123".
                        url = "/change_pwd_h5?need_zinfo=1&lanrovanClientNav=0&platform=" + SdkManager.getInstance().getVersionCode();
                    } else {
                        url = "/set_pwd_h5?need_zinfo=1&lanrovanClientNav=0&platform=" + SdkManager.getInstance().getVersionCode();
                    }
                    // Relative paths are joined to the current LoginUrls base, so the test-mode
                    // host applies once init has switched it.
                    url = LoginUrls.getBaseUrl() + url;
                    WebViewSdk.openUrl(activity, url);
                }

                @Override
                public void onLoginInfoError(WacError wacError) {

                }
            };

            // With a cached response the page opens synchronously. Otherwise it opens after
            // fetchUserInfo succeeds, and nothing opens if the fetch fails.
            if (cachedUserInfo != null) {
                listener.onLoginInfo(new AccountFlags(cachedUserInfo));
            } else {
                fetchUserInfo(activity, listener, false);
            }
        }
    }

    public static void openBindMobilePage(final Activity activity) {

        if (!SdkManager.getInstance().getExtractor().isDebug()) {
            LoginUtils.showToastResId(R.string.lr_remain_login);
        } else {
            LoginInfoListener listener = new LoginInfoListener() {
                @Override
                public void onLoginInfo(AccountFlags result) {
                    String url;
                    // getEmailBound() true picks the change-mobile page, otherwise the bind page.
                    // Unlike the password pages, no platform parameter is appended.
                    if (result.getEmailBound()) {
                        url = "/change_mob_h5?need_zinfo=1&lanrovanClientNav=0";
                    } else {
                        url = "/bind_mob_h5?need_zinfo=1&lanrovanClientNav=0";
                    }

                    url = LoginUrls.getBaseUrl() + url;
                    WebViewSdk.openUrl(activity, url);

                }

                @Override
                public void onLoginInfoError(WacError wacError) {

                }
            };

            // Follows the same cache-or-fetch path as openPasswordPage.
            if (cachedUserInfo != null) {
                listener.onLoginInfo(new AccountFlags(cachedUserInfo));
            } else {
                fetchUserInfo(activity, listener, false);
            }

        }
    }
}
