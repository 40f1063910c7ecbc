/*
 * Exposes login and account features as entry points marked with @Target keys. Each takes an
 * Activity, BundleParams and a NeutronCallBack, and answers through that callback with a JSON
 * string or an Error. Every entry point first calls SdkRegistry.initSdk. It then does one of three
 * things: returns an Intent for a register or login screen, hands its arguments to LoginJsBridge
 * or LoginSdk, or calls LoginApi and turns the Volley listener result into a callback answer.
 * Session state lives in SessionManager: several methods read it to check login or build results,
 * and some update it after a successful server call. Screens that answer later do so through
 * listeners installed before the screen opens: LegacyLoginManager for login, SessionManager for
 * avatar and AccountChooser for account choice.
 */
package com.lanrovan.android.loginregistersdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.lanrovan.android.SDKManager.core.SdkRegistry;
import com.lanrovan.android.loginregistersdk.activity.LrChooseAccountActivity;
import com.lanrovan.android.loginregistersdk.activity.LrLoginActivity;
import com.lanrovan.android.loginregistersdk.activity.LrRegisterActivity;
import com.lanrovan.android.loginregistersdk.jsbridge.LoginJsBridge;
import com.lanrovan.android.loginregistersdk.model.AvatarResponse;
import com.lanrovan.android.loginregistersdk.model.BaseResponse;
import com.lanrovan.android.loginregistersdk.model.ListInfoResponse;
import com.lanrovan.android.loginregistersdk.model.NicknameResponse;
import com.lanrovan.android.loginregistersdk.model.TokenResponse;
import com.lanrovan.android.loginregistersdk.model.UserAccount;
import com.lanrovan.android.loginregistersdk.model.UsersResponse;
import com.lanrovan.android.loginregistersdk.request.AuthErrorListener;
import com.lanrovan.android.loginregistersdk.request.LoginApi;
import com.lanrovan.android.loginregistersdk.request.ToastErrorListener;
import com.lanrovan.android.loginregistersdk.e.AvatarHelper;
import com.lanrovan.android.loginregistersdk.e.FileUtils;
import com.lanrovan.android.loginregistersdk.e.JsonBuilder;
import com.lanrovan.android.loginregistersdk.widget.UCenterDialog;
import com.lanrovan.android.neutron.annotation.Target;
import com.lanrovan.android.neutron.bundle.BundleParams;
import com.lanrovan.android.neutron.bundle.NeutronCallBack;
import com.lanrovan.android.neutron.bundle.NeutronError;
import com.lanrovan.lib.common.log.StringUtils;
import com.lanrovan.lib.wacvolley.toolbox.WacError;
import com.lanrovan.lib.wacvolley.toolbox.WacErrorListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class LoginRegisterNeutronService {
    /**
     * Used only by checkCallBack, which has no callback to report to and so logs instead.
     */
    private static final String TAG = "RegisterNeutronService";
    /**
     * Server error codes for a rejected nickname. updateNickName shows either one in a blocking
     * dialog instead of a toast.
     */
    private static final int NICKNAME_SUSPICIOUS = 4006;
    private static final int NICKNAME_SENSITIVE = 4007;

    /**
     * Login options copied from params in openLoginAct. Each call overwrites all four, and nothing
     * else reads them, so they only carry values into the Intent.
     */
    private String defAccountName;
    private String canDefAccEdit;
    private String isShowRegister;
    private String isShowThird;

    @Target("sdk-user_register_1477044343714_1")
    public Intent openRegisterAct(Activity activity, BundleParams params, final NeutronCallBack callBack) {
        // Every entry point repeats this call before any other work, so no method relies on
        // another having run first.
        SdkRegistry.getInstance().initSdk("LoginRegisterSDK");
        // Stays null when activity is null, and the caller then gets null back instead of an
        // Intent.
        Intent intent = null;
        if (activity != null) {
            intent = new Intent(activity, LrRegisterActivity.class);
            // Tells the register screen that it was opened directly, not from the login screen.
            intent.putExtra("extra-key-is-from-login", false);
        }
        return intent;
    }

    @Target("sdk-user_login_1477040750144_1")
    public Intent openLoginAct(Activity activity, BundleParams params, final NeutronCallBack callBack) {
        SdkRegistry.getInstance().initSdk("LoginRegisterSDK");
        Intent intent = null;
        if (activity != null) {
            // The forwarder is installed before the Intent is returned, so the outcome of the
            // login screen started from it reaches this callBack as status success or cancel.
            LegacyLoginManager.getInstance().setListener(new LoginResultForwarder(callBack));

            intent = new Intent(activity, LrLoginActivity.class);

            // Each option arrives as a string. An empty or missing one is stored as a null extra
            // rather than false.
            defAccountName = params.get("defAccountName");
            canDefAccEdit = params.get("canDefAccEdit");
            isShowRegister = params.get("isShowRegister");
            isShowThird = params.get("isShowThird");
            intent.putExtra("extra-key-def-accounts",
                    StringUtils.isEmpty(defAccountName) ? null : defAccountName);
            // The conditional has type Boolean, so putExtra takes its Serializable overload.
            // Boolean.valueOf gives true only for "true" in any letter case, so "yes" or "1"
            // becomes false.
            intent.putExtra("extra-key-is-def-can-edit",
                    StringUtils.isEmpty(canDefAccEdit) ? null : Boolean.valueOf(canDefAccEdit));
            intent.putExtra("extra-key-is-show-register",
                    StringUtils.isEmpty(isShowRegister) ? null : Boolean.valueOf(isShowRegister));
            intent.putExtra("extra-key-is-show-third",
                    StringUtils.isEmpty(isShowThird) ? null : Boolean.valueOf(isShowThird));
        }
        return intent;
    }

    @Target("sdk-user_refreshtoken_1482565434248_1")
    public void refreshToken(Activity activity, BundleParams params, final NeutronCallBack callBack) {
        SdkRegistry.getInstance().initSdk("LoginRegisterSDK");
        // Both outcomes answer the callback first and then broadcast a login state. A failed
        // refresh is therefore broadcast as a logout, not just reported.
        LoginApi.refreshTokenAsync(new Response.Listener<TokenResponse>() {
            @Override
            public void onResponse(TokenResponse response) {
                if (callBack != null) {
                    callBack.onDone(new JsonBuilder().put("status", "success").build());
                }

                LoginStateNotifier.getInstance().notifyLogin();
            }
        }, new WacErrorListener() {
            @Override
            public void onErrorResponse(WacError error) {
                if (callBack != null) {
                    // Only the WacError message is kept in the plain Error, so the caller does not
                    // receive the error code.
                    callBack.onError(new Error(error.getMessage()));
                }

                LoginStateNotifier.getInstance().notifyLogout();
            }
        });
    }

    @Target("sdk-user_getuserinfo_1486974195119_1")
    public void getUserInfo(Activity activity, BundleParams params, NeutronCallBack callBack) {
        SdkRegistry.getInstance().initSdk("LoginRegisterSDK");
        // Without a callback there is nothing to answer, so the session is not even read.
        if (callBack == null) {
            return;
        }

        WacUserInfo wacUserInfo = SessionManager.getInstance().getUserInfo();
        // When the session holds no user info, neither onDone nor onError is invoked.
        if (wacUserInfo != null) {
            callBack.onDone(wacUserInfo.toMap());
        }
    }

    @Target("sdk-user_activeR360_1498808387367_1")
    public void activeR360(Activity activity, BundleParams params, NeutronCallBack callBack) {
        SdkRegistry.getInstance().initSdk("LoginRegisterSDK");
        // Passes all three arguments through unchanged, with no checks at this level; the
        // forwarding methods below follow the same pattern.
        LoginJsBridge.openRong360Page(activity, params, callBack);
    }

    @Target("sdk-user_loginWithSMSVercode_1498808218166_1")
    public void loginWithSMSVercode(Activity activity, BundleParams params, NeutronCallBack callBack) {
        SdkRegistry.getInstance().initSdk("LoginRegisterSDK");
        LoginJsBridge.loginWithSmsCode(activity, params, callBack);
    }

    @Target("sdk-user_getLoginSMSVercode_1498808196971_1")
    public void getLoginSMSVercode(Activity activity, BundleParams params, NeutronCallBack callBack) {
        SdkRegistry.getInstance().initSdk("LoginRegisterSDK");
        // LoginJsBridge.getImageVerifyCode is the one that sends the login SMS.
        LoginJsBridge.getImageVerifyCode(activity, params, callBack);
    }

    @Target("sdk-user_getImageVerifyCode_1525413811580_2")
    public void getImageVerifyCode(Activity activity, BundleParams params, NeutronCallBack callBack) {
        SdkRegistry.getInstance().initSdk("LoginRegisterSDK");
        // LoginJsBridge.sendSmsCode is the one that loads the captcha image.
        LoginJsBridge.sendSmsCode(activity, params, callBack);
    }

    @Target("sdk-user_getAgreement_1498808158398_1")
    public void getAgreement(Activity activity, BundleParams params, NeutronCallBack callBack) {
        SdkRegistry.getInstance().initSdk("LoginRegisterSDK");
        LoginJsBridge.getAgreementInfo(activity, params, callBack);
    }

    @Target("sdk-user_getAgreements_1517197235463_2")
    public void getAgreements(Activity activity, BundleParams params, NeutronCallBack callback) {
        SdkRegistry.getInstance().initSdk("LoginRegisterSDK");
        LoginJsBridge.getAgreements(activity, params, callback);
    }

    @Target("sdk-user_loginWithThirdMethod_1498808128186_1")
    public void loginWithThirdMethod(Activity activity, BundleParams params, NeutronCallBack callBack) {
        SdkRegistry.getInstance().initSdk("LoginRegisterSDK");
        LoginJsBridge.loginWithThirdParty(activity, params, callBack);
    }

    @Target("sdk-user_loginWithUsernameAndPassword_1498808018510_1")
    public void loginWithUsernameAndPassword(Activity activity, BundleParams params, NeutronCallBack callBack) {
        SdkRegistry.getInstance().initSdk("LoginRegisterSDK");
        LoginJsBridge.loginByPassword(activity, params, callBack);
    }

    @Target("sdk-user_getLastUserModel_1498807785358_1")
    public void getLastUserModel(Activity activity, BundleParams params, NeutronCallBack callBack) {
        SdkRegistry.getInstance().initSdk("LoginRegisterSDK");
        LoginJsBridge.getLastLoginInfo(activity, params, callBack);
    }

    @Target("sdk-user_getCurrentUserModel_1498807289185_1")
    public void getCurrentUserModel(Activity activity, BundleParams params, NeutronCallBack callBack) {
        SdkRegistry.getInstance().initSdk("LoginRegisterSDK");
        LoginJsBridge.getLastLoginMethod(activity, params, callBack);
    }

    @Target("sdk-user_getHistoryAccounts_1500274906187_1")
    public void getHistoryAccounts(Activity activity, BundleParams params, NeutronCallBack callBack) {
        SdkRegistry.getInstance().initSdk("LoginRegisterSDK");
        LoginJsBridge.getLoginAccounts(activity, params, callBack);
    }

    @Target("sdk-user_forgetPassword_1500281049434_1")
    public void forgetPassword(Activity activity, BundleParams params, NeutronCallBack callBack) {
        SdkRegistry.getInstance().initSdk("LoginRegisterSDK");
        LoginJsBridge.openFindPasswordPage(activity, params, callBack);
    }

    @Target("sdk-user_logout_1487159210160_1")
    public void logout(Activity activity, BundleParams params, NeutronCallBack callBack) {
        SdkRegistry.getInstance().initSdk("LoginRegisterSDK");
        // The session is cleared before the callback runs. Success is then reported without
        // checking any result from logout.
        SessionManager.getInstance().logout();

        if (callBack != null) {
            callBack.onDone(new JsonBuilder().put("status", "success").build());
        }
    }

    @Target("sdk-user_changepassword_1492065996223_1")
    public void changePassword(Activity activity, BundleParams params, NeutronCallBack callBack) {
        SdkRegistry.getInstance().initSdk("LoginRegisterSDK");
        // checkActivity reports a null activity to callBack. Otherwise the page opens and callBack
        // is not used again.
        if (checkActivity(activity, callBack)) {
            LoginSdk.openPasswordPage(activity);
        }
    }

    @Target("sdk-user_mobile_1492157308554_1")
    public void bindMobile(Activity activity, BundleParams params, NeutronCallBack callBack) {
        SdkRegistry.getInstance().initSdk("LoginRegisterSDK");
        if (checkActivity(activity, callBack)) {
            LoginSdk.openBindMobilePage(activity);
        }
    }

    @Target("sdk-user_chooseAvatar_1498808452985_1")
    public void chooseAvatar(final Activity activity, BundleParams params, final NeutronCallBack callBack) {
        SdkRegistry.getInstance().initSdk("LoginRegisterSDK");
        // checkCallBack runs first, so checkActivity always has a callback to report to, and every
        // callBack use below can skip a null check.
        if (checkCallBack(callBack) && checkActivity(activity, callBack)) {
            // The error text means "please log in first"; the avatar lookup needs an active
            // session.
            if (!SessionManager.getInstance().isLoggedIn()) {
                callBack.onError(new Error("请先登录"));
                return;
            }

            LoginApi.getAvatarPath(new Response.Listener<AvatarResponse>() {
                @Override
                public void onResponse(AvatarResponse lrHeadUrlResponse) {
                    // While the current avatar is still under review, only the info dialog appears
                    // and callBack receives no answer. Otherwise the picker flow starts.
                    if (lrHeadUrlResponse.avatarAudit) {
                        UCenterDialog dialog = new UCenterDialog.Builder()
                                .setMessage(LoginUtils.getStringById(R.string.lr_avatar_auditing))
                                .setPositiveButton("我知道了", null)
                                .applyDefaults()
                                .create();

                        // Made non-cancelable, so the dialog closes only through its button.
                        dialog.setCancelable(false);
                        dialog.show(activity, "dialog");
                    } else {
                        startSetHead(activity, callBack);
                    }
                }
            }, new AuthErrorListener() {
                @Override
                public void onRequestError(WacError error) {
                    // 5004: the login session has expired
                    if (error.getErrCode() == 5004) {
                        LoginUtils.showToast("登录已过期，请重新登录");
                        callBack.onError(new Error("登录已过期，请重新登录"));
                        return;
                    }

                    startSetHead(activity, callBack);
                }
            });
        }
    }

    /**
     * Shows the login widget, then installs an AvatarListener on SessionManager. The callback is
     * answered only when that listener fires. On success it gets the saved avatar URL under both
     * "avatar" and "url". callBack must be non-null, which chooseAvatar ensures through
     * checkCallBack.
     */
    private void startSetHead(Activity activity, final NeutronCallBack callBack) {
        LoginSdk.showLoginWidget(activity);
        SessionManager.getInstance().setListener(new AvatarListener() {
            @Override
            public void onAvatarLoaded(Bitmap avatar) {
                // The URL is read from saved storage when loading ends; the Bitmap passed in is
                // not used for the result.
                String url = AvatarHelper.getSavedAvatarUrl();
                String result = new JsonBuilder()
                        .put("status", "success")
                        .put("avatar", url)
                        .put("url", url)
                        .build();
                callBack.onDone(result);
            }

            @Override
            public void onAvatarError(Throwable e) {
                callBack.onError(new Error(e.getMessage()));
            }
        });
    }

    @Target("sdk-user_getUserAvatarURL_1506395100633_1")
    public void getUserAvatarURL(Activity activity, BundleParams params, NeutronCallBack callBack) {
        SdkRegistry.getInstance().initSdk("LoginRegisterSDK");
        if (checkCallBack(callBack)) {
            String url = AvatarHelper.getSavedAvatarUrl();
            // TextUtils.isEmpty covers both null and "", so an avatar that was never saved reports
            // "no url".
            if (TextUtils.isEmpty(url)) {
                callBack.onError(new Error("no url"));
            } else {
                // The same URL is written under both "avatar" and "avatarURL".
                String result = new JsonBuilder()
                        .put("status", "success")
                        .put("avatar", url)
                        .put("avatarURL", url)
                        .build();
                callBack.onDone(result);
            }
        }
    }

    @Target("sdk-user_fetchUserAvatarURL_1506409274586_1")
    public void fetchUserAvatarUrl(Activity activity, BundleParams params, final NeutronCallBack callBack) {
        SdkRegistry.getInstance().initSdk("LoginRegisterSDK");
        if (checkCallBack(callBack)) {
            LoginApi.getAvatarPath(new Response.Listener<AvatarResponse>() {
                @Override
                public void onResponse(AvatarResponse lrHeadUrlResponse) {
                    // A null avatar is replaced with "", so both URL keys always carry a string.
                    // avatarAudit and originAvatar are passed on as received.
                    if (TextUtils.isEmpty(lrHeadUrlResponse.avatar)) {
                        lrHeadUrlResponse.avatar = "";
                    }

                    String result = new JsonBuilder()
                            .put("status", "success")
                            .put("avatar", lrHeadUrlResponse.avatar)
                            .put("avatarURL", lrHeadUrlResponse.avatar)
                            .put("avatarAudit", lrHeadUrlResponse.avatarAudit)
                            .put("originAvatar", lrHeadUrlResponse.originAvatar)
                            .build();
                    callBack.onDone(result);
                }
            }, new AuthErrorListener() {
                @Override
                public void onRequestError(WacError error) {
                    callBack.onError(new Error(error.getMessage()));
                }
            });
        }
    }

    @Target("sdk-user_fetchCurrentUserModel_1506406456015_1")
    public void fetchCurrentUserModel(Activity activity, BundleParams params, final NeutronCallBack callBack) {
        SdkRegistry.getInstance().initSdk("LoginRegisterSDK");
        if (checkCallBack(callBack)) {
            // Loads the user model from the server rather than from the session. Any request error
            // is passed on as its message alone.
            LoginApi.getListInfoH5(new Response.Listener<ListInfoResponse>() {
                @Override
                public void onResponse(ListInfoResponse response) {
                    if (response == null || response.user == null) {
                        callBack.onError(new Error("no data"));
                    } else {
                        // The server's own user object is extended with "status" and sent on as a
                        // whole, so every field it carries reaches the caller.
                        JSONObject result = response.user;
                        try {
                            result.put("status", "success");
                        } catch (JSONException e) {
                            callBack.onError(new Error(e.getMessage()));
                        }

                        callBack.onDone(result.toString());
                    }
                }
            }, new AuthErrorListener() {
                @Override
                public void onRequestError(WacError error) {
                    callBack.onError(new Error(error.getMessage()));
                }
            });
        }
    }

    @Target("sdk-user_updateNickName_1498808605059_1")
    public void updateNickName(final Activity activity, BundleParams params, final NeutronCallBack callBack) {
        SdkRegistry.getInstance().initSdk("LoginRegisterSDK");
        // Only the activity and params checks run here, not checkCallBack, so callBack may be null
        // and each use below tests it.
        if (checkActivity(activity, callBack) && checkParameter(params, callBack)) {
            try {
                // optString returns "" for a missing key, so params of {} give an empty nickName.
                JSONObject object = new JSONObject(params.getJson());
                String nickName = object.optString("nickName");

                if (TextUtils.isEmpty(nickName) && callBack != null) {
                    callBack.onError(new Error("parameter error nickName is empty"));
                    return;
                }
                LoginApi.updateNickname(nickName, new Response.Listener<NicknameResponse>() {
                    @Override
                    public void onResponse(NicknameResponse response) {
                        LoginUtils.showToastResId(R.string.lr_uploadNicknameSuccess);

                        // The session takes the nickname returned by the server, not the requested
                        // one.
                        SessionManager.getInstance().getUserInfo().setNickName(response.nickname);

                        if (callBack != null) {
                            String result = new JsonBuilder()
                                    .put("status", "success")
                                    .put("newNickName", response.nickname)
                                    .build();
                            callBack.onDone(result);
                        }
                    }
                }, new AuthErrorListener() {
                    @Override
                    public void onRequestError(WacError error) {
                        // The two nickname rejection codes get a modal dialog holding the server
                        // message. Every other error only gets a toast.
                        if (NICKNAME_SENSITIVE == error.getErrCode() ||
                                NICKNAME_SUSPICIOUS == error.getErrCode()) {
                            UCenterDialog dialog = new UCenterDialog.Builder()
                                    .setMessage(error.getMessage())
                                    .setPositiveButton("我知道了", null)
                                    .applyDefaults()
                                    .create();

                            dialog.setCancelable(false);
                            dialog.show(activity, "dialog");
                        } else {
                            LoginUtils.showToast(error.getMessage());
                        }

                        if (callBack != null) {
                            // Codes below 1000 are raised to 1000. For example, errCode 4007 stays
                            // 4007, while 0 or 500 become 1000.
                            callBack.onError(new NeutronError(Math.max(1000, error.getErrCode()), error.getMessage()));
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                if (callBack != null) {
                    callBack.onError(new Error("parameter parse:" + params.getJson() + " to JSONObject error"));
                }
            }
        }
    }

    @Target("sdk-user_chooseUser_1500281099103_1")
    public void chooseUser(final Activity activity, BundleParams params, final NeutronCallBack callBack) {
        SdkRegistry.getInstance().initSdk("LoginRegisterSDK");
        // The checks run in this order, so the activity and params checks always have a non-null
        // callback to report to.
        if (checkCallBack(callBack) && checkActivity(activity, callBack) && checkParameter(params, callBack)) {
            try {
                JSONObject object = new JSONObject(params.getJson());
                // optString yields "" when username is missing. getJSONArray throws for a missing
                // or non-array users entry, and that exception lands in the catch below.
                final String account = object.optString("username");
                JSONArray jsonArrUsers = object.getJSONArray("users");

                ArrayList<UserAccount> users = parseUser(jsonArrUsers);

                // With zero or one account there is nothing to choose, so the screen is not
                // opened. For example, users of length 1 ends here.
                if (users.size() <= 1) {
                    callBack.onError(new Error("the length of users is less than two"));
                    return;
                }

                // The listener is installed before the screen starts, so the choice made on that
                // screen is delivered here.
                AccountChooser.getInstance().setListener(new AccountChooseListener() {
                    @Override
                    public void onAccountChosen(UserAccount resp) {
                        if (resp == null) {
                            callBack.onError(new Error(activity.getString(R.string.lr_data_error)));
                        } else {
                            // Logs in as the chosen account, passing its tips and token fields to
                            // loginByUid.
                            LoginApi.loginByUid(resp.tips,
                                    resp.token,
                                    new Response.Listener<UsersResponse>() {

                                        @Override
                                        public void onResponse(UsersResponse loginResp) {
                                            // Takes the first user of the login response. It is
                                            // null-checked before switchToUser is tried.
                                            UserAccount resp = FileUtils.getItemAt(loginResp.users, 0);

                                            // switchToUser gets the username from the original
                                            // params together with the newly logged-in account.
                                            // Only when it returns true is the session read to
                                            // build the result.
                                            if (resp != null && LoginJsBridge.switchToUser(
                                                    account,
                                                    resp,
                                                    LoginType.USERNAME)) {
                                                WacUserInfo userInfo = SessionManager.getInstance().getUserInfo();
                                                callBack.onDone(generateChooseAccountResult(userInfo));
                                            } else {
                                                callBack.onError(new Error(activity.getString(R.string.lr_data_error)));
                                            }
                                        }
                                    },
                                    new ToastErrorListener() {
                                        @Override
                                        public void onErrorResponse(WacError error) {
                                            // The parent handler runs before callBack receives the
                                            // error message.
                                            super.onErrorResponse(error);
                                            callBack.onError(new Error(error.getMessage()));
                                        }
                                    });

                            // Cleared right after the login request is sent, not when it answers.
                            // On a null choice the listener stays installed.
                            AccountChooser.getInstance().setListener(null);
                        }
                    }
                });
                Intent intent = new Intent(activity, LrChooseAccountActivity.class);
                // putParcelableArrayListExtra requires UserAccount to be Parcelable, so the whole
                // list travels to the choose-account screen in the Intent.
                intent.putParcelableArrayListExtra("extra_key_accounts_input", users);
                activity.startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
                callBack.onError(new Error("parameter parse:" + params.getJson() + " to JSONObject error"));
            }
        }
    }

    /**
     * Builds one UserAccount per array entry, keeping the order. optJSONObject gives null for an
     * entry that is not an object, and that null is passed to parse as is.
     */
    private ArrayList<UserAccount> parseUser(JSONArray jsonArrUsers) {
        ArrayList<UserAccount> users = new ArrayList<UserAccount>();
        for (int i = 0; i < jsonArrUsers.length(); i++) {
            JSONObject jsonUser = jsonArrUsers.optJSONObject(i);
            UserAccount user = new UserAccount();
            user.parse(jsonUser);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

    /**
     * Flattens the session's user info into the JSON that the chooseUser callback receives after a
     * successful switch.
     */
    private String generateChooseAccountResult(WacUserInfo wacUserInfo) {
        String value = new JsonBuilder()
                .put("status", "success")
                .put("account", wacUserInfo.getUserName())
                .put("mobNum", wacUserInfo.getMobNum())
                .put("email", wacUserInfo.getEmail())
                .put("nickName", wacUserInfo.getUserName())
                .put("uid", wacUserInfo.getUid())
                .put("userId", wacUserInfo.getUuid())
                .put("activateEmail", wacUserInfo.isEmailBound())
                .put("activateSMS", wacUserInfo.isMobNumBound())
                .put("lastLoginMethod", wacUserInfo.lastLoginMethod)
                .build();
        return value;
    }

    /**
     * Only logs, because there is no callback to report to. The caller then stops.
     */
    private boolean checkCallBack(NeutronCallBack callBack) {
        if (callBack == null) {
            Log.e(TAG, "parameter callBack is null");
            return false;
        }
        return true;
    }

    /**
     * Reports to callBack when one exists and returns false either way, so callers can chain these
     * checks with &&.
     */
    private boolean checkActivity(Activity activity, NeutronCallBack callBack) {
        if (activity == null) {
            if (callBack != null)
                callBack.onError(new Error("parameter activity is null"));
            return false;
        }
        return true;
    }

    private boolean checkParameter(BundleParams params, NeutronCallBack callBack) {
        if (params == null) {
            if (callBack != null)
                callBack.onError(new Error("parameter params is null"));
            return false;
        }
        return true;
    }

    @Target("sdk-user_getSupportThirdMethods_1498808178459_1")
    public void getSupportThirdMethods(Activity activity, BundleParams params, NeutronCallBack callBack) {
        SdkRegistry.getInstance().initSdk("LoginRegisterSDK");
        if (checkCallBack(callBack)) {
            // Always answers with an error whose text says Android does not support this yet,
            // whatever the params or activity.
            callBack.onError(new Error("Android暂不支持"));
        }
    }

    @Target("sdk-user_updateCurrentUserModel_1500284386632_2")
    public void updateCurrentUserModel(Activity activity, BundleParams params, NeutronCallBack callBack) {
        SdkRegistry.getInstance().initSdk("LoginRegisterSDK");
        if (checkCallBack(callBack)) {
            // Same fixed "not supported" error as getSupportThirdMethods. Params are never read.
            callBack.onError(new Error("Android暂不支持"));
        }
    }

    @Target("sdk-user_getSMSVercodeForBindMobileNumber_1502866136919_1")
    public void getSMSVercodeForBindMobileNumber(Activity activity, BundleParams params, final NeutronCallBack callBack) {
        SdkRegistry.getInstance().initSdk("LoginRegisterSDK");
        if (checkCallBack(callBack) && checkParameter(params, callBack)) {
            // Binding a number needs a session, so this check comes before params are parsed.
            if (!SessionManager.getInstance().isLoggedIn()) {
                callBack.onError(new Error("请先登录"));
                return;
            }

            try {
                JSONObject object = new JSONObject(params.getJson());
                String mobNum = object.optString("mobNum");
                // optString returns "" for a missing mobNum, so a missing key and an empty value
                // give the same error.
                if (TextUtils.isEmpty(mobNum)) {
                    callBack.onError(new Error("parameter mobNum is empty!"));
                    return;
                }
                LoginApi.sendBindCode(mobNum, new Response.Listener<BaseResponse>() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        // isSuccess is checked even in the success listener, because a delivered
                        // response can still carry a failure with its errorMessage.
                        if (response.isSuccess()) {
                            String success = new JsonBuilder()
                                    .put("status", "success")
                                    .build();
                            callBack.onDone(success);
                        } else {
                            callBack.onError(new Error(response.errorMessage));
                        }
                    }
                }, new AuthErrorListener() {
                    @Override
                    public void onRequestError(WacError error) {
                        // Uses getErrMsg for the text, where the avatar and nickname paths use
                        // getMessage.
                        callBack.onError(new Error(error.getErrMsg()));
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                callBack.onError(new Error("parameter parse:" + params.getJson() + " to JSONObject error"));
            }
        }
    }

    @Target("sdk-user_bindMobileNumberWithVercode_1502866293762_1")
    public void bindMobileNumberWithVercode(Activity activity, BundleParams params, final NeutronCallBack callBack) {
        SdkRegistry.getInstance().initSdk("LoginRegisterSDK");
        if (checkCallBack(callBack) && checkParameter(params, callBack)) {
            if (!SessionManager.getInstance().isLoggedIn()) {
                callBack.onError(new Error("请先登录"));
                return;
            }

            try {
                JSONObject object = new JSONObject(params.getJson());
                // Declared final because the success listener writes it into the session.
                final String mobNum = object.optString("mobNum");
                if (TextUtils.isEmpty(mobNum)) {
                    callBack.onError(new Error("parameter mobNum is empty!"));
                    return;
                }
                String vercode = object.optString("vercode");
                // Both fields must be present; mobNum is checked first, so a call missing both
                // reports only mobNum.
                if (TextUtils.isEmpty(vercode)) {
                    callBack.onError(new Error("parameter vercode is empty"));
                    return;
                }
                LoginApi.bindMobile(mobNum, vercode, new Response.Listener<BaseResponse>() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        if (response.isSuccess()) {
                            // The session is updated before callBack, so a getUserInfo call made
                            // from within onDone already sees the bound number.
                            SessionManager.getInstance().getUserInfo().setMobNum(mobNum);
                            SessionManager.getInstance().getUserInfo().setMobNumBound(true);
                            String success = new JsonBuilder()
                                    .put("status", "success")
                                    .build();
                            callBack.onDone(success);
                        } else {
                            callBack.onError(new Error(response.errorMessage));
                        }
                    }
                }, new AuthErrorListener() {
                    @Override
                    public void onRequestError(WacError error) {
                        callBack.onError(new Error(error.getErrMsg()));
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                callBack.onError(new Error("parameter parse:" + params.getJson() + " to JSONObject error"));
            }
        }
    }

    /**
     * Bridges LegacyLoginManager login events to the callBack given to openLoginAct. onLogin sends
     * status success and onLogout sends status cancel, and a null callBack makes both do nothing.
     */
    private class LoginResultForwarder implements LegacyLoginListener {
        private NeutronCallBack callBack;

        LoginResultForwarder(NeutronCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public void onLogin() {
            if (callBack != null) {
                callBack.onDone(new JsonBuilder().put("status", "success").build());
            }
        }

        @Override
        public void onLogout() {
            if (callBack != null) {
                callBack.onDone(new JsonBuilder().put("status", "cancel").build());
            }
        }
    }
}
