/*
 * Connects a JavaScript page to the login backend and session through static methods that share
 * one shape: each takes the calling Activity, the page's BundleParams and a NeutronCallBack. Each
 * method answers with a JSON string through onDone or an Error through onError, or starts an
 * Activity. Requests go through LoginApi, and server outcomes are turned into a "status" value the
 * page branches on: success, multipleUser, imgVercode, authFailed, oldUser, cancel, showLoadingUI,
 * activeR360 or none. Every successful login passes through switchToUser, which installs the new
 * WacUserInfo in SessionManager, notifies listeners and writes two PrefsStore keys;
 * getLastLoginInfo and getLoginAccounts read those keys back.
 */
package com.lanrovan.android.loginregistersdk.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanrovan.android.loginregistersdk.LegacyLoginListener;
import com.lanrovan.android.loginregistersdk.LegacyLoginManager;
import com.lanrovan.android.loginregistersdk.LoginSdk;
import com.lanrovan.android.loginregistersdk.LoginType;
import com.lanrovan.android.loginregistersdk.LoginUtils;
import com.lanrovan.android.loginregistersdk.R;
import com.lanrovan.android.loginregistersdk.SessionManager;
import com.lanrovan.android.loginregistersdk.WacUserInfo;
import com.lanrovan.android.loginregistersdk.activity.LrChooseFindPwdWayActivity;
import com.lanrovan.android.loginregistersdk.activity.LrRong360Activity;
import com.lanrovan.android.loginregistersdk.activity.LrThirdLoginWebActivity;
import com.lanrovan.android.loginregistersdk.request.LoginApi;
import com.lanrovan.android.loginregistersdk.request.LoginBusinessError;
import com.lanrovan.android.loginregistersdk.request.ToastErrorListener;
import com.lanrovan.android.loginregistersdk.e.FileUtils;
import com.lanrovan.android.loginregistersdk.e.JsonBuilder;
import com.lanrovan.android.loginregistersdk.e.Md5Utils;
import com.lanrovan.android.loginregistersdk.e.PrefsStore;
import com.lanrovan.android.loginregistersdk.model.AgreementResponse;
import com.lanrovan.android.loginregistersdk.model.DataResponse;
import com.lanrovan.android.loginregistersdk.model.RawResponse;
import com.lanrovan.android.loginregistersdk.model.TipsResponse;
import com.lanrovan.android.loginregistersdk.model.UserAccount;
import com.lanrovan.android.loginregistersdk.model.UsersResponse;
import com.lanrovan.android.monitorsdk.MonitorManager;
import com.lanrovan.android.neutron.bundle.BundleParams;
import com.lanrovan.android.neutron.bundle.NeutronCallBack;
import com.lanrovan.lib.common.sdk.SdkManager;
import com.lanrovan.lib.wacvolley.toolbox.WacError;
import com.lanrovan.lib.wacvolley.toolbox.WacErrorListener;
import com.soltabex.share.AuthResult;
import com.soltabex.share.AuthType;
import com.soltabex.share.IAuthInfo;
import com.soltabex.share.ShareController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; the only shared mutable state is the static callback map below, plus
 * the SessionManager and PrefsStore entries the methods read and write.
 */
public class LoginJsBridge {

    /**
     * Maps a generated key to the page callback while a started Activity runs, because the
     * Activity cannot receive the callback object through its Intent. Only openRong360Page adds
     * entries here, using keys of the form "activeR360" followed by the current time in
     * milliseconds.
     */
    public static Map<String, NeutronCallBack> pendingCallbacks = new HashMap<String, NeutronCallBack>();

    /**
     * 获取用户协议地址
     */
    public static void getAgreementInfo(Activity activity, BundleParams bundleParams, final NeutronCallBack callBack) {
        // Passes the agreement name and URL to the page as agreementTitle and agreementURL; the
        // activity and bundleParams arguments are not read.
        LoginApi.getAgreement(new Response.Listener<AgreementResponse>() {
            @Override
            public void onResponse(AgreementResponse response) {
                // With org.json, putting a null value removes the key, so a missing agreementName
                // or agreementUrl leaves that field out of the output rather than failing.
                JSONObject output = new JSONObject();
                try {
                    output.put("agreementTitle", response.agreementName);
                    output.put("agreementURL", response.agreementUrl);
                } catch (JSONException ignored) {
                }
                if (callBack != null) {
                    callBack.onDone(output.toString());
                }
            }
        }, new WacErrorListener() {
            @Override
            public void onErrorResponse(WacError error) {
                if (callBack != null) {
                    callBack.onError(new Error(error.getErrMsg()));
                }
            }
        });
    }

    /**
     * 获取用户协议
     */
    public static void getAgreements(Activity activity, BundleParams bundleParams, final NeutronCallBack callBack) {
        // A missing or empty "quotes" parameter defaults to the text "true", because
        // String.valueOf(true) yields that literal.
        String quotes = bundleParams.get("quotes");
        if (TextUtils.isEmpty(quotes)) {
            quotes = String.valueOf(true);
        }
        // The response body is passed to the page unchanged, so its shape is whatever the
        // agreements endpoint returns.
        LoginApi.getByUrl("/register_api/agreements?quotes=" + quotes, new Response.Listener<RawResponse>() {
            @Override
            public void onResponse(RawResponse response) {
                if (callBack != null) {
                    callBack.onDone(response.body);
                }
            }
        }, new WacErrorListener() {
            @Override
            public void onErrorResponse(WacError error) {
                if (callBack != null) {
                    callBack.onError(new Error(error.getErrMsg()));
                }
            }
        });
    }

    /**
     * Reads the login method from the in-memory session, while getLastLoginInfo reads the copy
     * persisted in PrefsStore; both translate codes with the same table.
     */
    public static void getLastLoginMethod(Activity activity, BundleParams bundleParams, NeutronCallBack callBack) {
        WacUserInfo userInfo = SessionManager.getInstance().getUserInfo();
        if (userInfo != null) {
            JSONObject jo = null;
            try {
                jo = new JSONObject(userInfo.toMap());
                // optInt yields 0 when the key is missing or not numeric, and 0 falls to the
                // default branch. Example: a stored 4 becomes 102, a stored 6 becomes 1, and an
                // unknown 5 becomes 0.
                int logintype = jo.optInt("lastLoginMethod");
                // 转换为前端使用的登录方式编码
                switch (logintype) {
                    case 1:
                        jo.put("lastLoginMethod", 101);
                        break;
                    case 2:
                        jo.put("lastLoginMethod", 103);
                        break;
                    case 4:
                        jo.put("lastLoginMethod", 102);
                        break;
                    case 6:
                        jo.put("lastLoginMethod", 1);
                        break;
                    case 7:
                        jo.put("lastLoginMethod", 2);
                        break;
                    case 8:
                        jo.put("lastLoginMethod", 3);
                        break;
                    case 9:
                        jo.put("lastLoginMethod", 11);
                        break;
                    default:
                        jo.put("lastLoginMethod", 0);
                        break;
                }
                // If the text from toMap cannot be parsed into a JSONObject, the catch below
                // swallows the exception and the page gets no answer at all.
                callBack.onDone(jo.toString());
            } catch (JSONException e) {
            }
        } else {
            // With no user info in the session, the page receives {"status":"none"} instead of
            // user fields.
            JSONObject noneStatus = new JSONObject();
            try {
                noneStatus.put("status", "none");
            } catch (JSONException ignored) {
            }
            callBack.onDone(noneStatus.toString());
        }
    }

    /**
     * 密码登录
     */
    public static void loginByPassword(final Activity activity, BundleParams params, final NeutronCallBack callBack) {
        // A null params object ends the call silently; the callback is never invoked, so the page
        // must not wait for an answer in that case.
        if (params == null) {
            return;
        }
        // JSON text takes precedence over the key/value map. If that text fails to parse, jo
        // remains the empty object created here, and every optString below returns an empty
        // string.
        JSONObject jo = new JSONObject();
        if (params.getJson() != null) {
            try {
                jo = new JSONObject(params.getJson());
            } catch (JSONException e) {
            }
            if (jo == null) {
                return;
            }
        } else {
            // A null or empty map also ends silently without calling back. Otherwise each entry is
            // copied into jo as a string value.
            Map<String, String> paramsMap = params.getMap();
            if (paramsMap == null) {
                return;
            }
            if (paramsMap.isEmpty()) {
                return;
            }
            for (Map.Entry<String, String> item : paramsMap.entrySet()) {
                if (item != null)
                    try {
                        jo.put(item.getKey(), item.getValue());
                    } catch (JSONException ignored) {
                    }
            }
        }
        // optString returns "" for missing keys, so an absent username or password is sent as an
        // empty value rather than rejected here.
        final String userName = jo.optString("username");
        String password = jo.optString("password");
        String tips = jo.optString("tips");
        final String imgCode = jo.optString("imgVercode");
        // Only the lowercase hex MD5 of the password is sent; an empty password is still hashed.
        String passwordMd5 = Md5Utils.md5(password).toLowerCase();

        LoginApi.loginByPassword(userName, passwordMd5, tips, imgCode,
            new Response.Listener<UsersResponse>() {

                @Override
                public void onResponse(UsersResponse response) {
                    // Each returned account is flagged as registered before dispatch, because
                    // switchToUser copies that flag into SessionManager.setRegistered.
                    ArrayList<UserAccount> userAccounts = response.users;
                    for (UserAccount v : userAccounts) {
                        v.registered = true;
                    }
                    // userName travels on as the account name, so a successful single-user login
                    // adds it to the remembered account list.
                    handleLoginUsers(activity, userName, callBack, userAccounts, LoginType.USERNAME);
                }

            }, new WacErrorListener() {

            @Override
            public void onErrorResponse(WacError error) {
                try {
                    JSONObject out = new JSONObject();
                    // Only a LoginBusinessError carries tips; any other failure skips this block
                    // and ends in onError with the error message.
                    if (error.getVolleyError() instanceof LoginBusinessError) {
                        LoginBusinessError businessError = (LoginBusinessError) error.getVolleyError();
                        String tips = businessError.getTips();
                        // Codes 2402 and 2205 are checked before tips, so these codes always
                        // produce authFailed with the server message, plus tips when present, and
                        // never imgVercode.
                        if (error.getErrCode() == 2402 || error.getErrCode() == 2205) {
                            JsonBuilder builder = new JsonBuilder()
                                .put("status", "authFailed")
                                .put("msg", businessError.getMessage());
                            if (!TextUtils.isEmpty(tips)) {
                                builder.put("tips", businessError.getTips());
                            }
                            notifyDone(callBack, builder.build());
                            return;
                        } else if (!TextUtils.isEmpty(tips)) {
                            out.put("status", "imgVercode");
                            out.put("tips", tips);
                            if (callBack != null) {
                                callBack.onDone(out.toString());
                            }
                            return;
                        }
                    }
                } catch (JSONException ignored) {
                }

                // Reached for non-business errors, for business errors without tips, and when a
                // JSONException interrupts building the output above.
                if (callBack != null) {
                    callBack.onError(new Error(error.getErrMsg()));
                }
            }
        }
        );

    }

    //处理登录返回的用户列表
    private static void handleLoginUsers(Activity activity, String account, NeutronCallBack callBack, ArrayList<UserAccount> users, LoginType loginType) {
        // Three outcomes, chosen by the account count. Zero accounts, or a size of zero or less
        // from FileUtils.sizeOf, yields the error "数据错误". One account is switched to at once and
        // returned as success. Two or more return multipleUser with every account's rawJson, and
        // nothing is switched or saved on that path.
        int size = FileUtils.sizeOf(users);
        try {
            JSONObject out = new JSONObject();
            if (size <= 0) {
                if (callBack != null) {
                    callBack.onError(new Error("数据错误"));
                }
            } else if (users.size() == 1) {
                // If switchToUser rejects the account, it has already shown the user-mismatch
                // toast, and the page receives an Error with no message.
                if (users.get(0) != null && switchToUser(account, users.get(0), loginType)) {
                    out.put("status", "success");
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(users.get(0).rawJson);
                    out.put("users", jsonArray);
                    if (callBack != null) {
                        callBack.onDone(out.toString());
                    }
                } else {
                    callBack.onError(new Error());
                }
            } else {
                // Example: three accounts give {"status":"multipleUser","users":[a,b,c]}, where
                // each element is an account's rawJson in server order.
                out.put("status", "multipleUser");
                JSONArray jsonArray = new JSONArray();
                if (users != null && !users.isEmpty()) {
                    for (UserAccount resp : users) {
                        jsonArray.put(resp.rawJson);
                    }
                    out.put("users", jsonArray);
                }
                if (callBack != null) {
                    callBack.onDone(out.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //保存登录帐号
    private static void saveLoginAccount(String userName, LoginType loginType) {

        // Accounts from SMS logins and empty names are never remembered, so only names typed for
        // password logins reach this list; third-party logins pass a null name and are skipped
        // too.
        if (!TextUtils.isEmpty(userName) && loginType != LoginType.SMS) {
            String loginUserStr = PrefsStore.loadString("has_login_in_account_uikit_user", "");
            JSONArray loginUser = new JSONArray();
            // If the stored text is not a valid JSON array, the list restarts empty, and the save
            // below replaces the old value with it.
            if (!TextUtils.isEmpty(loginUserStr)) {
                try {
                    loginUser = new JSONArray(loginUserStr);
                } catch (JSONException e) {
                }
            }
            // Names stay unique and keep the order of first use; a name that is already present
            // leaves the array unchanged, but it is still written back.
            if (!TextUtils.isEmpty(userName) && !containsAccount(loginUser, userName)) {
                loginUser.put(userName);
            }
            PrefsStore.saveString("has_login_in_account_uikit_user", loginUser.toString());
        }
    }

    /**
     * Matching is exact and case-sensitive, so "Alice" and "alice" are stored as two entries.
     */
    private static boolean containsAccount(JSONArray accounts, String userName) {
        for (int i = 0; i < accounts.length(); i++) {
            if (userName.equals(accounts.optString(i))) {
                return true;
            }
        }
        return false;
    }

    //保存最后登录用户信息
    private static void saveCurrentUserInfo() {
        // Must run after SessionManager.setUserInfo, since it persists whichever user the session
        // currently holds; getLastLoginInfo reads this key.
        PrefsStore.saveString("has_login_in_account_uikit", SessionManager.getInstance().getUserInfo().toMap());
    }

    /**
     * Returns true only when the given account became the session user. A null account, or a
     * mismatch with an already logged-in user, returns false and leaves the session user
     * unchanged.
     */
    public static boolean switchToUser(String account, UserAccount resp, LoginType loginType) {
        boolean succ = false;
        if (resp != null) {
            SessionManager sessionManager = SessionManager.getInstance();
            // The old uuid and uid are captured before the session changes, so they can be
            // compared with the new user and passed to onUserChange.
            String oldUserUuid = sessionManager.getUserInfo().getUuid();
            long oldUserId = sessionManager.getUserInfo().getUid();
            WacUserInfo newUserInfo = new WacUserInfo(resp, loginType);
            // The registered flag is applied before the mismatch check, so it changes even when
            // the switch below is refused.
            sessionManager.setRegistered(resp.registered);
            // A mismatch needs registration enabled, an existing login, and both a different uuid
            // (compared ignoring case) and a different uid. Example: the same uid with a different
            // uuid is not a mismatch, so the switch goes ahead.
            if (LoginSdk.getInstance().isRegisterEnabled() && SessionManager.getInstance().isLoggedIn()
                && (!oldUserUuid.equalsIgnoreCase(newUserInfo.getUuid()) && oldUserId != newUserInfo.getUid())) {
                /** 新旧用户不匹配时上报，并提示“用户不匹配” */
                String value = String.format("{\"oldUser\":%s, \"newUser\":%s}",
                    sessionManager.getUserInfo().toMap(), newUserInfo.toMap());
                // The report carries both users' toMap output under "accountNotMatch"; the toast
                // then tells the user, and the old user stays in the session.
                MonitorManager.reportPerformance("accountNotMatch", value);

                LoginUtils.showToastResId(R.string.lr_UserNotMatch);
            } else {
                /** 登陆成功 */
                sessionManager.setUserInfo(newUserInfo);
                // The new user is installed just before this call, so the head-URL refresh and the
                // user-info fetch act on it rather than on the previous user.
                LoginSdk.refreshHeadUrl();
                LoginSdk.fetchUserInfo(null, null, false);
                LoginSdk.getInstance().getUserChangeForwarder().onUserChange(oldUserUuid, newUserInfo.getUuid());


                // The legacy listener is notified once and then cleared, so a later login does not
                // call it again unless it is set anew.
                LegacyLoginListener legacyLoginListener = LegacyLoginManager.getInstance().getListener();
                if (legacyLoginListener != null) {
                    legacyLoginListener.onLogin();
                    LegacyLoginManager.getInstance().setListener(null);
                }
                // Persists the session user first, then the account name; both writes happen only
                // on this success path.
                saveCurrentUserInfo();
                saveLoginAccount(account, loginType);
                SdkManager.getInstance().onForeground();
                succ = true;
            }
        }
        return succ;
    }

    /**
     * Collects page parameters into one JSONObject: JSON text takes precedence, otherwise map
     * entries are copied as strings. Returns null for null params or a null or empty map, and
     * callers then return without calling back. A parse failure of the JSON text gives an empty
     * object, not null.
     */
    private static JSONObject parseParams(BundleParams bundleParams) {
        if (bundleParams == null) {
            return null;
        }
        JSONObject jo = new JSONObject();
        if (bundleParams.getJson() != null) {
            try {
                jo = new JSONObject(bundleParams.getJson());
            } catch (JSONException e) {
            }
            if (jo == null) {
                return null;
            }
        } else {
            Map<String, String> paramsMap = bundleParams.getMap();
            if (paramsMap == null) {
                return null;
            }
            if (paramsMap.isEmpty()) {
                return null;
            }
            for (Map.Entry<String, String> item : paramsMap.entrySet()) {
                if (item != null)
                    try {
                        jo.put(item.getKey(), item.getValue());
                    } catch (JSONException e) {
                    }
            }
        }
        return jo;
    }

    /**
     * Despite its name, this loads an image through LoginApi.loadBase64Image for the given tips
     * and returns it as imgBase64; it sends no SMS.
     */
    public static void sendSmsCode(final Activity activity, BundleParams bundleParams, final NeutronCallBack callBack) {

        JSONObject jo = parseParams(bundleParams);
        if (jo == null) {
            return;
        }

        String tips = jo.optString("tips");
        LoginApi.loadBase64Image(tips, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jo = new JSONObject();
                // An empty image response is reported as the error "网络数据错误" instead of a success
                // without an image.
                if (!TextUtils.isEmpty(response)) {
                    JsonBuilder json = new JsonBuilder();
                    json.put("status", "success");
                    json.put("imgBase64", response);
                    callBack.onDone(json.build());
                } else {
                    callBack.onError(new Error("网络数据错误"));
                }
            }
        }, new WacErrorListener() {
            @Override
            public void onErrorResponse(WacError error) {
                callBack.onError(new Error(error.getErrMsg()));
            }
        });
    }

    /**
     * Despite its name, this asks LoginApi.sendSmsCode to send a code to mobNum, passing the image
     * code the user typed along with the tips that identify that image.
     */
    public static void getImageVerifyCode(Activity activity, BundleParams bundleParams, final NeutronCallBack callBack) {
        JSONObject jo = parseParams(bundleParams);
        if (jo == null) {
            return;
        }

        String tips = jo.optString("tips");
        String mobNum = jo.optString("mobNum");
        String imgVerCode = jo.optString("imgVercode");
        LoginApi.sendSmsCode(mobNum, imgVerCode, tips, new Response.Listener<TipsResponse>() {
            @Override
            public void onResponse(TipsResponse response) {

                // Success without tips means the SMS was sent. Any tips, even on a success
                // response, yield imgVercode with tips and the error message, so the page can show
                // a new image. A failure without tips becomes "网络数据错误".
                if (response.isSuccess() && TextUtils.isEmpty(response.tips)) {
                    JSONObject out = new JSONObject();
                    try {
                        out.put("status", "success");
                    } catch (JSONException e) {
                    }
                    callBack.onDone(out.toString());
                } else if (!TextUtils.isEmpty(response.tips)) {
                    JSONObject out = new JSONObject();
                    try {
                        out.put("status", "imgVercode");
                        out.put("tips", response.tips);
                        out.put("msg", response.errorMessage);
                    } catch (JSONException e) {
                    }
                    callBack.onDone(out.toString());
                } else {
                    callBack.onError(new Error("网络数据错误"));
                }
            }
        }, new WacErrorListener() {
            @Override
            public void onErrorResponse(WacError error) {
                VolleyError cause = error.getVolleyError();
                // A business error that carries tips is answered through onDone with imgVercode,
                // as in the success path, rather than as an error.
                if (cause instanceof LoginBusinessError) {
                    LoginBusinessError busiError = (LoginBusinessError) cause;
                    String tips = busiError.getTips();
                    if (!TextUtils.isEmpty(tips)) {
                        JSONObject out = new JSONObject();
                        try {
                            out.put("status", "imgVercode");
                            out.put("tips", tips);
                            out.put("msg", cause.getMessage());
                        } catch (JSONException e) {
                        }
                        callBack.onDone(out.toString());
                        return;
                    }
                }
                callBack.onError(new Error(error.getErrMsg()));
            }
        });
    }

    /**
     * Starts a third-party login chosen by the numeric "thirdMethod" parameter, then exchanges the
     * resulting token for a backend login; parameters are parsed with the same rules as
     * parseParams.
     */
    public static void loginWithThirdParty(final Activity activity, BundleParams bundleParams, final NeutronCallBack callBack) {
        if (bundleParams == null) {
            return;
        }
        JSONObject jo = new JSONObject();
        if (bundleParams.getJson() != null) {
            try {
                jo = new JSONObject(bundleParams.getJson());
            } catch (JSONException e) {
            }
            if (jo == null) {
                return;
            }
        } else {
            Map<String, String> paramsMap = bundleParams.getMap();
            if (paramsMap == null) {
                return;
            }
            if (paramsMap.isEmpty()) {
                return;
            }
            for (Map.Entry<String, String> item : paramsMap.entrySet()) {
                if (item != null)
                    try {
                        jo.put(item.getKey(), item.getValue());
                    } catch (JSONException e) {
                    }
            }
        }
        // One code drives two lookups: LoginType picks the backend sourceSystem and the saved
        // login type, and AuthType picks the auth SDK flow.
        int thirdMethod = Integer.valueOf(jo.optString("thirdMethod"));

        final LoginType dataType = LoginType.fromValue(thirdMethod);
        final AuthType authType = LoginType.toAuthTypeFromCode(thirdMethod);

        // A code with no AuthType is reported as "暂不支持此种登录方式".
        if (authType == null) {
            if (callBack != null) {
                callBack.onError(new Error("暂不支持此种登录方式"));
            }
        } else if (authType == AuthType.TYPE_QQ_ZONE) {
            Intent intent = new Intent(activity, LrThirdLoginWebActivity.class);
            intent.putExtra("extra_type", 1);
            activity.startActivityForResult(intent, 2);
        } else {
            // A supported AuthType still fails when no auth info is configured for it, with the
            // same unsupported message.
            IAuthInfo iAuthInfo = LoginSdk.getInstance().getAuthInfo(authType);
            if (iAuthInfo == null) {
                if (callBack != null) {
                    callBack.onError(new Error("暂不支持此种登录方式"));
                }
            } else {
                // received records whether onNext ran, so that onCompleted can tell a cancelled
                // authorization from one that delivered a result.
                ShareController.getAuthObservable(activity, iAuthInfo).subscribe(new rx.Subscriber() {
                    private boolean received = false;

                    @Override
                    public void onNext(Object response) {
                        AuthResult authResult = (AuthResult) response;
                        received = true;
                        // A null result or empty token is routed through onError(null), which
                        // gives the page an Error with a null message.
                        if (authResult == null || TextUtils.isEmpty(authResult.getToken())) {
                            onError(null);
                            return;
                        }

                        // The optional auth listener sees the raw AuthResult before the backend
                        // login, whether or not that login later succeeds.
                        if (LoginUtils.getAuthListener() != null) {
                            LoginUtils.getAuthListener().onAuthResult(authResult);
                        }
                        // The login type used here comes from thirdMethod (dataType), not from the
                        // AuthType.
                        login(authResult.getSourceAccount(), authResult.getToken(),
                            authResult.getRefreshToken(), dataType);
                    }

                    @Override
                    public void onCompleted() {
                        // Completion without any result is reported as {"status":"cancel"} through
                        // onDone, not as an error.
                        if (!received) {
                            String strCancel = new JsonBuilder().put("status", "cancel").build();
                            notifyDone(callBack, strCancel);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callBack != null) {
                            callBack.onError(new Error(e != null ? e.getMessage() : null));
                        }
                    }

                    // Only SINA (3), QQ (7) and WEIXIN (114) map to a backend sourceSystem. Any
                    // other type shows an unsupported toast, and the page gets no callback.
                    private void login(String account, String token, String reToken, final LoginType loginType) {
                        int sourceSystem = -1;
                        switch (loginType) {
                            case SINA:
                                sourceSystem = 3;
                                break;
                            case QQ:
                                sourceSystem = 7;
                                break;
                            case WEIXIN:
                                sourceSystem = 114;
                        }
                        if (sourceSystem == -1) { // 不支持的登录类型
                            LoginUtils.showToastResId(R.string.lr_third_nonsupport);
                        } else {
                            // showLoadingUI is sent through onDone before the request, so the same
                            // callback usually gets onDone twice: first this status, then success
                            // or an error.
                            String strCancel = new JsonBuilder().put("status", "showLoadingUI").build();
                            notifyDone(callBack, strCancel);
                            LoginApi.loginThirdParty(account, token, reToken, sourceSystem,
                                new Response.Listener<UsersResponse>() {

                                    @Override
                                    public void onResponse(UsersResponse response) {

                                        // Only the first returned account is used. The null
                                        // account name means saveLoginAccount skips it, so
                                        // third-party logins never enter the remembered account
                                        // list.
                                        UserAccount loginResp = FileUtils.getItemAt(response.users, 0);
                                        if (loginResp != null && switchToUser(null, loginResp, loginType)) {
                                            JSONObject out = new JSONObject();
                                            try {
                                                out.put("status", "success");
                                            } catch (JSONException e) {
                                            }
                                            if (callBack != null) {
                                                callBack.onDone(out.toString());
                                            }
                                        } else {
                                            if (callBack != null) {
                                                callBack.onError(new Error("数据错误,请稍后重试!"));
                                            }
                                        }

                                    }

                                }, new ToastErrorListener() {
                                // The base listener's handling runs first; the error message is
                                // then forwarded to the page.
                                @Override
                                public void onErrorResponse(WacError error) {
                                    super.onErrorResponse(error);
                                    if (callBack != null) {
                                        callBack.onError(new Error(error.getErrMsg()));
                                    }
                                }
                            });
                        }

                    }
                });
            }
        }
    }

    /**
     * Sends output only when a callback exists; used where the page may have passed none.
     */
    static void notifyDone(NeutronCallBack callBack, String output) {
        if (callBack != null) {
            callBack.onDone(output);
        }
    }

    /**
     * Error counterpart of notifyDone, with the same null check.
     */
    static void notifyError(NeutronCallBack callBack, Error error) {
        if (callBack != null) {
            callBack.onError(error);
        }
    }

    /**
     * Reads the user info persisted by switchToUser. When nothing is stored, the default "{}"
     * gives lastLoginMethod 0, so the page receives {"lastLoginMethod":0}. Stored text that does
     * not parse ends in the catch, with no callback.
     */
    public static void getLastLoginInfo(Activity activity, BundleParams bundleParams, NeutronCallBack callBack) {
        String lrLastLoginInfo = PrefsStore.loadString("has_login_in_account_uikit", "{}");
        try {
            JSONObject jo = new JSONObject(lrLastLoginInfo);
            int logintype = jo.optInt("lastLoginMethod");
            // 转换为前端使用的登录方式编码
            switch (logintype) {
                case 1:
                    jo.put("lastLoginMethod", 101);
                    break;
                case 2:
                    jo.put("lastLoginMethod", 103);
                    break;
                case 4:
                    jo.put("lastLoginMethod", 102);
                    break;
                case 6:
                    jo.put("lastLoginMethod", 1);
                    break;
                case 7:
                    jo.put("lastLoginMethod", 2);
                    break;
                case 8:
                    jo.put("lastLoginMethod", 3);
                    break;
                case 9:
                    jo.put("lastLoginMethod", 11);
                    break;
                default:
                    jo.put("lastLoginMethod", 0);
                    break;
            }
            if (jo != null) {
                if (callBack != null) {
                    callBack.onDone(jo.toString());
                }
            } else {
                if (callBack != null) {
                    callBack.onDone("");
                }
            }
        } catch (JSONException ignore) {
        }

    }

    /**
     * Logs in with a mobile number and SMS code. needSelect is passed to the backend, and the
     * "activeR360" flag decides how a success that carries tips is reported.
     */
    public static void loginWithSmsCode(final Activity activity, BundleParams bundleParams, final NeutronCallBack callBack) {

        if (bundleParams == null) {
            return;
        }
        JSONObject jo = new JSONObject();
        if (bundleParams.getJson() != null) {
            try {
                jo = new JSONObject(bundleParams.getJson());
            } catch (JSONException e) {
            }
            if (jo == null) {
                return;
            }
        } else {
            Map<String, String> paramsMap = bundleParams.getMap();
            if (paramsMap == null) {
                return;
            }
            if (paramsMap.isEmpty()) {
                return;
            }
            for (Map.Entry<String, String> item : paramsMap.entrySet()) {
                if (item != null)
                    try {
                        jo.put(item.getKey(), item.getValue());
                    } catch (JSONException e) {
                    }
            }
        }
        final String account = jo.optString("mobNum");
        String verCode = jo.optString("smsVercode");
        // The flag is read from bundleParams directly, not from jo. Boolean.valueOf is true only
        // for "true" in any letter case, so a missing value counts as false.
        boolean r360Verified = Boolean.valueOf(bundleParams.get("activeR360"));
        boolean needSelect = jo.optBoolean("needSelect");

        // A final copy of the flag, for use inside the anonymous listener below.
        final boolean fRongVerified = r360Verified;


        LoginApi.loginBySms(account, verCode, needSelect, new Response.Listener<DataResponse>() {
            @Override
            public void onResponse(DataResponse response) {
                // Success without tips and with data switches the user. Success with tips becomes
                // activeR360 when the flag is set, otherwise an unknown error. A failure with code
                // 2204 becomes oldUser, and any other failure passes on the server message.
                if (response.isSuccess()) {
                    if (TextUtils.isEmpty(response.tips)) {
                        if (response.data == null) {
                            notifyError(callBack, new Error(LoginUtils.getContext().getString(R.string.lr_data_error)));
                        } else {
                            final UserAccount newUserAccount = new UserAccount();
                            // The server data object is parsed into the account, then marked with
                            // status success and returned as it is, so the page receives the
                            // server's fields plus status.
                            newUserAccount.parse(response.data);
                            // LoginType.SMS means the mobile number is not added to the remembered
                            // account list.
                            if (switchToUser(account, newUserAccount, LoginType.SMS)) {
                                try {
                                    response.data.put("status", "success");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                notifyDone(callBack, response.data.toString());
                            } else {
                                notifyError(callBack, new Error(LoginUtils.getContext().getString(R.string.lr_UserNotMatch)));
                            }
                        }
                    } else {
                        if (fRongVerified) {
                            String strActiveR360 = new JsonBuilder().put("status", "activeR360").put("tips", response.tips).build();
                            notifyDone(callBack, strActiveR360);
                        } else {
                            notifyError(callBack, new Error(LoginUtils.getContext().getString(R.string.lr_error_unknown)));
                        }
                    }
                } else {
                    // Code 2204 can arrive here as a non-success response or as a
                    // LoginBusinessError in the error listener; both are reported as oldUser
                    // through onDone.
                    if (response.businessCode == 2204) { //老用户
                        String oldUserStr = new JsonBuilder().put("status", "oldUser").put("msg", response.errorMessage).build();
                        notifyDone(callBack, oldUserStr);
                    } else {
                        notifyError(callBack, new Error(response.errorMessage));
                    }
                }
            }
        }, new ToastErrorListener() {
            // Unlike the third-party login listener, this override does not call super, so only
            // the branches below handle the error.
            @Override
            public void onErrorResponse(WacError error) {
                VolleyError cause = error.getVolleyError();
                if (cause instanceof LoginBusinessError &&
                    ((LoginBusinessError) cause).getCode() == 2204) { //老用户
                    String oldUserStr = new JsonBuilder().put("status", "oldUser").put("msg", ((LoginBusinessError) cause).getMessage()).build();
                    notifyDone(callBack, oldUserStr);
                } else if (callBack != null) {
                    callBack.onError(new Error(error.getErrMsg()));
                }
            }
        });

    }

    /**
     * Opens LrRong360Activity with the tips and a key that points to this callback in
     * pendingCallbacks; this method never calls back directly.
     */
    public static void openRong360Page(Activity activity, BundleParams bundleParams, NeutronCallBack callBack) {
        if (bundleParams == null) {
            return;
        }
        JSONObject jo = new JSONObject();
        if (bundleParams.getJson() != null) {
            try {
                jo = new JSONObject(bundleParams.getJson());
            } catch (JSONException e) {
            }
            if (jo == null) {
                return;
            }
        } else {
            Map<String, String> paramsMap = bundleParams.getMap();
            if (paramsMap == null) {
                return;
            }
            if (paramsMap.isEmpty()) {
                return;
            }
            for (Map.Entry<String, String> item : paramsMap.entrySet()) {
                if (item != null)
                    try {
                        jo.put(item.getKey(), item.getValue());
                    } catch (JSONException e) {
                    }
            }
        }
        String tips = jo.optString("tips");
        Intent intent = new Intent(activity, LrRong360Activity.class);
        intent.putExtra("tips", tips);
        // Example: at 12345 ms the key is "activeR36012345". Two calls in the same millisecond
        // produce the same key, and the second overwrites the first callback.
        String key = "activeR360" + System.currentTimeMillis();
        pendingCallbacks.put(key, callBack);
        intent.putExtra("key", key);
        activity.startActivity(intent);
    }

    //获取已经登录过的帐号
    public static void getLoginAccounts(Activity activity, BundleParams bundleParams, NeutronCallBack callBack) {
        // The accounts field holds the stored JSON array as a string, not as a nested array.
        // Example: {"status":"success","accounts":"[\"alice\"]"}. An empty stored string produces
        // no callback.
        String loginAccounts = PrefsStore.loadString("has_login_in_account_uikit_user", "[]");
        if (!TextUtils.isEmpty(loginAccounts)) {
            JSONObject out = new JSONObject();
            try {
                out.put("status", "success");
                out.put("accounts", loginAccounts);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (callBack != null) {
                callBack.onDone(out.toString());
            }
        }

    }

    /**
     * Opens LrChooseFindPwdWayActivity and never invokes the callback. Parameters are parsed as in
     * parseParams, and null or empty input returns before starting anything.
     */
    public static void openFindPasswordPage(Activity activity, BundleParams bundleParams, NeutronCallBack callBack) {
        if (bundleParams == null) {
            return;
        }
        JSONObject jo = new JSONObject();
        if (bundleParams.getJson() != null) {
            try {
                jo = new JSONObject(bundleParams.getJson());
            } catch (JSONException e) {
            }
            if (jo == null) {
                return;
            }
        } else {
            Map<String, String> paramsMap = bundleParams.getMap();
            if (paramsMap == null) {
                return;
            }
            if (paramsMap.isEmpty()) {
                return;
            }
            for (Map.Entry<String, String> item : paramsMap.entrySet()) {
                if (item != null)
                    try {
                        jo.put(item.getKey(), item.getValue());
                    } catch (JSONException e) {
                    }
            }
        }
        // optBoolean is false when the key is missing and also accepts the string "true", so
        // map-supplied text values work here as well.
        boolean disableMail = jo.optBoolean("disableMail");
        Intent intent = new Intent(activity, LrChooseFindPwdWayActivity.class);
        intent.putExtra("disableMail", disableMail);
        activity.startActivity(intent);
    }
}
