/*
 * Static entry points for the login and registration HTTP API. Each method fills a parameter map,
 * wraps it in a LoginJsonRequest, FileUploadRequest, Base64Request or Volley ImageRequest, and
 * adds it to the shared default queue; results arrive through the listeners passed in. Paths are
 * relative because the request classes prepend the base URL. A null map makes LoginJsonRequest
 * send a GET, and a non-null map is sent as a JSON POST body. Methods taking an AuthErrorListener
 * hand it the request before queueing. refreshTokenSync is the only call that waits for its result
 * and writes it into SessionManager.
 */
package com.lanrovan.android.loginregistersdk.request;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.jalvotra.multimediamanager.MultimediaRepository;
import com.lanrovan.android.loginregistersdk.AvatarListener;
import com.lanrovan.android.loginregistersdk.LoginStateNotifier;
import com.lanrovan.android.loginregistersdk.LoginUrls;
import com.lanrovan.android.loginregistersdk.LoginUtils;
import com.lanrovan.android.loginregistersdk.R;
import com.lanrovan.android.loginregistersdk.SessionManager;
import com.lanrovan.android.loginregistersdk.model.AgreementListResponse;
import com.lanrovan.android.loginregistersdk.model.AgreementResponse;
import com.lanrovan.android.loginregistersdk.model.AvatarResponse;
import com.lanrovan.android.loginregistersdk.model.BaseResponse;
import com.lanrovan.android.loginregistersdk.model.DataResponse;
import com.lanrovan.android.loginregistersdk.model.ListInfoResponse;
import com.lanrovan.android.loginregistersdk.model.NicknameResponse;
import com.lanrovan.android.loginregistersdk.model.RawResponse;
import com.lanrovan.android.loginregistersdk.model.TipsResponse;
import com.lanrovan.android.loginregistersdk.model.TokenResponse;
import com.lanrovan.android.loginregistersdk.model.UsersResponse;
import com.lanrovan.android.loginregistersdk.e.AvatarHelper;
import com.lanrovan.lib.common.log.Logger;
import com.lanrovan.lib.volleytools.VolleyTools;
import com.lanrovan.lib.wacvolley.toolbox.WacErrorListener;
import com.lanrovan.lib.wacvolley.toolbox.WacRequestFuture;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public final class LoginApi {

    private static final String tag = LoginApi.class.getSimpleName();

    /**
     * Every method here funnels through this single queue, so changing it moves all login traffic.
     */
    private static void enqueue(Request request) {

        VolleyTools.getDefaultRequestQueue().add(request);
    }

    public static void getByUrl(String urlUtf8, Response.Listener<RawResponse> callback, WacErrorListener errorListener) {

        // Null params make this a GET to the given relative path, with the reply decoded into
        // RawResponse.
        LoginJsonRequest<RawResponse> req = new LoginJsonRequest<>(urlUtf8, null, callback, errorListener, RawResponse.class);
        enqueue(req);
    }

    /**
     * 取短信验证码
     *
     * @param isFindPassword 是 根据手机找回密码，还是手机注册
     * @param tips           是 id
     * @param mob            是 手机号
     * @param imgVerCode     是 图片验证码
     */
    public static void sendVerCode(boolean isFindPassword, String tips, String mob, String imgVerCode,
                                   Response.Listener<BaseResponse> callback, WacErrorListener errorListener) {

        Map<String, String> params = new HashMap<>();

        params.put("mob", mob);
        // tips and imgVerCode are optional. Null or empty values are left out of the body entirely
        // rather than sent as empty strings.
        if (!TextUtils.isEmpty(tips)) {
            params.put("tips", tips);
        }

        if (!TextUtils.isEmpty(imgVerCode)) {
            params.put("imgVerCode", imgVerCode);
        }

        // One method serves both flows: the flag picks the reset-password endpoint or the
        // registration endpoint, and the parameters are the same.
        String url = isFindPassword ? "/resetPwdByMob_api/sendVerCode" : "/register_api/getVerCodeCube";

        LoginJsonRequest<BaseResponse> req = new LoginJsonRequest<>(url, params, callback, errorListener, BaseResponse.class);
        enqueue(req);
    }

    /**
     * 验证码校验
     */
    public static void verifyCode(boolean isFindPassword, String mob, String verCode,
                                  Response.Listener<TipsResponse> callback, WacErrorListener errorListener) {

        Map<String, String> params = new HashMap<>();

        params.put("mob", mob);
        params.put("verCode", verCode);

        // Same split as sendVerCode: true checks the code against the reset-password flow, false
        // against registration.
        String url = isFindPassword ? "/resetPwdByMob_api/verifyCode" : "/register_api/verifyCode";

        LoginJsonRequest<TipsResponse> req = new LoginJsonRequest<>(url, params, callback, errorListener, TipsResponse.class);
        enqueue(req);
    }

    /**
     * 注册
     */
    public static void submitRegisterResult(String tips, String password, String mob,
                                            Response.Listener<UsersResponse> callback, WacErrorListener errorListener) {

        Map<String, String> params = new HashMap<>();

        params.put("tips", tips);
        params.put("password", password);
        params.put("mob", mob);

        // On success the reply is parsed into UsersResponse; a non-zero code reaches errorListener
        // as a LoginBusinessError.
        LoginJsonRequest<UsersResponse> req = new LoginJsonRequest<>("/register_api/result", params, callback, errorListener, UsersResponse.class);
        enqueue(req);
    }

    /**
     * 重置密码
     */
    public static void resetPassword(String tips, String password, String mob,
                                     Response.Listener<BaseResponse> callback, WacErrorListener errorListener) {

        Map<String, String> params = new HashMap<>();

        params.put("tips", tips);
        params.put("password", password);
        params.put("mob", mob);

        LoginJsonRequest<BaseResponse> req = new LoginJsonRequest<>("/resetPwdByMob_api/uptPwd", params, callback, errorListener, BaseResponse.class);
        enqueue(req);
    }

    /**
     * 账号密码登录
     */
    public static void loginByPassword(String account, String password, String tips, String valCode,
                                       Response.Listener<UsersResponse> callback, WacErrorListener errorListener) {

        Map<String, String> params = new HashMap<>();

        params.put("username", account);
        params.put("password", password);
        // valCode is sent only together with a non-empty tips, and a null valCode then becomes "".
        // For example, tips "t1" with valCode null gives a body with username, password, tips "t1"
        // and valCode "".
        if (!TextUtils.isEmpty(tips)) {
            params.put("tips", tips);
            params.put("valCode", valCode == null ? "" : valCode);
        }
        LoginJsonRequest<UsersResponse> req = new LoginJsonRequest<>("/login_api/all", params, callback, errorListener, UsersResponse.class);
        enqueue(req);
    }

    /**
     * 刷新accessToken
     */
    public static LoginResponse refreshTokenSync() {

        Map<String, String> params = new HashMap<>();

        // The refresh token is read from the session when the call starts, so it must already be
        // stored there.
        params.put("refreshToken", SessionManager.getInstance().getRefreshToken());

        // The future acts as both the success listener and the error listener, so get() either
        // returns the TokenResponse or throws with the error wrapped.
        WacRequestFuture<TokenResponse> future = WacRequestFuture.newFuture();

        LoginJsonRequest<TokenResponse> req = new LoginJsonRequest<>("/refresh_token", params, future, future, TokenResponse.class);
        enqueue(req);

        LoginResponse rtn = new LoginResponse();
        try {
            // get() has no timeout, so the calling thread waits until the request completes.
            TokenResponse resp = future.get();

            // Tokens are stored before the account info. Both updates run only on success, and rtn
            // then keeps code 0.
            SessionManager.getInstance().updateTokens(resp);

            SessionManager.getInstance().updateAccountInfo(resp);
        } catch (InterruptedException | ExecutionException e) {
            Logger.error(tag, e.getMessage(), e);

            // An interrupted or failed wait is reported as code -1 with the generic service-error
            // text, and LoginStateNotifier announces a logout.
            rtn.code = -1;
            rtn.msg = LoginUtils.getStringById(R.string.lr_service_error);

            LoginStateNotifier.getInstance().notifyLogout();
        }
        return rtn;
    }


    /**
     * 刷新accessToken
     */
    public static void refreshTokenAsync(Response.Listener<TokenResponse> callback, WacErrorListener errorListener) {

        Map<String, String> params = new HashMap<>();

        params.put("refreshToken", SessionManager.getInstance().getRefreshToken());

        // Asynchronous counterpart of refreshTokenSync. It doesn't write the result into
        // SessionManager; that is left to the callback.
        LoginJsonRequest<TokenResponse> req = new LoginJsonRequest<>("/refresh_token", params, callback, errorListener, TokenResponse.class);
        enqueue(req);
    }

    /**
     * 获取服务协议
     */
    public static void getAgreement(Response.Listener<AgreementResponse> callback, WacErrorListener errorCallback) {
        // Null params make this a GET.
        LoginJsonRequest<AgreementResponse> req = new LoginJsonRequest<>("/register/agreement", null, callback, errorCallback, AgreementResponse.class);
        enqueue(req);
    }

    public static void getAgreements(Response.Listener<AgreementListResponse> callback, WacErrorListener errorCallback) {
        // The query parameter is embedded in the relative path, and the request goes out as a GET.
        LoginJsonRequest<AgreementListResponse> req = new LoginJsonRequest<>("/register_api/agreements?quotes=true", null, callback, errorCallback, AgreementListResponse.class);
        enqueue(req);
    }


    /**
     * token登录
     */
    public static void loginByUid(String tips, String token, Response.Listener<UsersResponse> callback, WacErrorListener errorListener) {

        Map<String, String> params = new HashMap<>();

        params.put("tips", tips);
        params.put("token", token);

        // tips and token are always put, even when null or empty.
        LoginJsonRequest<UsersResponse> req = new LoginJsonRequest<>("/login_api/uid", params, callback, errorListener, UsersResponse.class);
        enqueue(req);
    }

    /**
     * 发送重置密码邮件
     */
    public static void sendMailCode(String mail, Response.Listener<BaseResponse> callback, WacErrorListener errorListener) {

        Map<String, String> params = new HashMap<>();

        params.put("mail", mail);

        LoginJsonRequest<BaseResponse> req = new LoginJsonRequest<>("/resetPwdByMail_api/sendMail", params, callback, errorListener, BaseResponse.class);
        enqueue(req);
    }

    public static void uploadAvatar(File file, Response.Listener<JSONObject> callback, AuthErrorListener errorListener) {

        // The reply arrives as a plain JSONObject, because FileUploadRequest checks only the
        // "code" field and doesn't build a BaseResponse.
        FileUploadRequest req = new FileUploadRequest("/avatar/upload", file, callback, errorListener);

        // setRequest runs before enqueue, so the listener already holds the request by the time
        // any error can arrive.
        errorListener.setRequest(req);

        enqueue(req);
    }

    /**
     * 获取头像
     */
    public static void getAvatarPath(Response.Listener<AvatarResponse> callback, AuthErrorListener errorListener) {

        // A GET because params is null. The error listener receives the request next, as in
        // uploadAvatar.
        LoginJsonRequest<AvatarResponse> req = new LoginJsonRequest<>("/avatar/path", null, callback, errorListener, AvatarResponse.class);

        errorListener.setRequest(req);

        enqueue(req);
    }


    /**
     * 加载头像异步图片
     *
     * @param url
     */
    public static void loadImage(final String url) {

        // The listener is read once, when the request is built. A listener registered later isn't
        // told about this load, and a null listener just skips the callbacks.
        final AvatarListener listener = SessionManager.getInstance().getListener();

        // Max width and height 0 decode the image at full size, and RGB_565 uses two bytes per
        // pixel with no alpha channel.
        ImageRequest req = new ImageRequest(url,
                new Response.Listener<Bitmap>() {

                    @Override
                    public void onResponse(Bitmap response) {

                        // Order matters. The bitmap is written to the avatar file and its URL
                        // recorded, then the cache entry for that file path is evicted so later
                        // reads load the new image, and only then is the listener notified.
                        AvatarHelper.saveBitmap(response, AvatarHelper.getAvatarFile());

                        AvatarHelper.saveAvatarUrl(url);

                        MultimediaRepository.getInstance().evict(AvatarHelper.getAvatarFile().getAbsolutePath());

                        if (listener != null) {
                            listener.onAvatarLoaded(response);
                        }
                    }
                },
                0, 0, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            listener.onAvatarError(error);
                        }
                    }
                });

        enqueue(req);
    }

    public static void loadBase64Image(String id, Response.Listener<String> listener, Response.ErrorListener errorListener) {

        // rand is a whole-number double from 0.0 to 99.0, appended in the form "37.0". With id
        // "abc" the URL becomes the captcha URL followed by "37.0&token=abc", so repeated loads
        // for one id usually differ.
        double rand = Math.floor(Math.random() * 100.0);

        StringBuilder sb = new StringBuilder();
        sb.append(LoginUrls.getCaptchaUrl())
                .append(rand)
                .append("&token=")
                .append(id);

        // The captcha bytes are delivered as a Base64 string instead of a bitmap.
        Base64Request req = new Base64Request(sb.toString(), listener, errorListener);

        enqueue(req);
    }

    public static void loadBitmap(String id, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {

        // Builds the URL the same way as loadBase64Image.
        double rand = Math.floor(Math.random() * 100.0);

        StringBuilder sb = new StringBuilder();
        sb.append(LoginUrls.getCaptchaUrl())
                .append(rand)
                .append("&token=")
                .append(id);

        // Decoded at full size in ARGB_8888, which keeps alpha at four bytes per pixel.
        ImageRequest req = new ImageRequest(sb.toString(),
                listener,
                0, 0,
                ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888,
                errorListener);

        enqueue(req);
    }

    public static void getListInfoH5(Response.Listener<ListInfoResponse> callback, AuthErrorListener errorListener) {

        // A GET because params is null. The error listener receives the request before queueing.
        LoginJsonRequest<ListInfoResponse> req = new LoginJsonRequest<>("/list_info_h5", null, callback, errorListener, ListInfoResponse.class);

        errorListener.setRequest(req);

        enqueue(req);
    }

    /**
     * 其它平台登录
     */
    public static void loginThirdParty(String sourceAccount, String sourceToken, String sourceRefreshToken,
                                       int sourceSystem, Response.Listener<UsersResponse> callback, WacErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("sourceAccount", sourceAccount);
        // sourceSystem is sent as its decimal string, for example 3 becomes "3".
        params.put("sourceSystem", String.valueOf(sourceSystem));
        params.put("sourceToken", sourceToken);
        params.put("sourceRefreshToken", sourceRefreshToken);

        LoginJsonRequest<UsersResponse> req = new LoginJsonRequest<>("/login_api/thirdParty", params, callback, errorListener, UsersResponse.class);
        enqueue(req);
    }

    /**
     * 保存nickname
     *
     * @param nickname
     */
    public static void updateNickname(String nickname, Response.Listener<NicknameResponse> callback, AuthErrorListener errorListener) {

        Map<String, String> params = new HashMap<>();
        params.put("nickname", nickname);

        // The nickname is sent as a JSON POST, and the error listener receives the request before
        // queueing.
        LoginJsonRequest<NicknameResponse> req = new LoginJsonRequest<>("/list_info_h5/saveOrUpdateNickname", params, callback, errorListener, NicknameResponse.class);

        errorListener.setRequest(req);

        enqueue(req);
    }

    /**
     * 发送短信验证码
     *
     * @param mob           手机号
     * @param imgVerCode    图片验证码
     * @param tips
     */
    public static void sendSmsCode(String mob, String imgVerCode, String tips,
                                   Response.Listener<TipsResponse> callback, WacErrorListener errorListener) {

        Map<String, String> params = new HashMap<>();
        params.put("mob", mob);
        // Unlike sendVerCode, imgVerCode and tips are always put here, even when empty.
        params.put("imgVerCode", imgVerCode);
        params.put("tips", tips);

        LoginJsonRequest<TipsResponse> req =
            new LoginJsonRequest<>("/login_api/sms/send", params, callback, errorListener, TipsResponse.class);

        //出错时优先从 data 中读取 tips
        req.setNeedSmsCode(true);

        enqueue(req);
    }

    /**
     * 短信验证码登录
     *
     * @param mob           手机号
     * @param verCode       验证码
     * @param needSelect    为 true 时带上 needSelect 参数
     */
    public static void loginBySms(String mob, String verCode, boolean needSelect,
                                  Response.Listener<DataResponse> callback, WacErrorListener errorListener) {

        Map<String, String> params = new HashMap<>();
        params.put("mob", mob);
        params.put("verCode", verCode);
        // needSelect is present only when true. false omits the key instead of sending "false".
        if (needSelect) {
            params.put("needSelect", "true");
        }

        LoginJsonRequest<DataResponse> req =
            new LoginJsonRequest<>("/login_api/sms/login", params, callback, errorListener, DataResponse.class);
        enqueue(req);
    }

    /**
     * 手机账号校验
     */
    public static void checkSmsAccount(String idNo, String tips,
                                       Response.Listener<DataResponse> callback, WacErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("idNo", idNo);
        // Both idNo and tips are always put; the reply is parsed as DataResponse.
        params.put("tips", tips);

        LoginJsonRequest<DataResponse> req =
            new LoginJsonRequest<>("/login_api/sms/account/check", params, callback, errorListener, DataResponse.class);
        enqueue(req);
    }

    /**
     * 绑定手机，验证码
     *
     * @param mob           手机号
     * @param callback      success
     */
    public static void sendBindCode(String mob, Response.Listener<BaseResponse> callback, AuthErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("mob", mob);

        LoginJsonRequest<BaseResponse> req = new LoginJsonRequest<>("/bind_mob/sendVerCode", params, callback, errorListener, BaseResponse.class);

        // The error listener is bound to the request before queueing, as in the other
        // AuthErrorListener calls.
        errorListener.setRequest(req);

        enqueue(req);
    }

    /**
     * 绑定手机
     *
     * @param mob           手机号
     * @param verCode       验证码
     * @param callback      success
     */
    public static void bindMobile(String mob, String verCode, Response.Listener<BaseResponse> callback, AuthErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("mob", mob);
        params.put("verCode", verCode);

        LoginJsonRequest<BaseResponse> req = new LoginJsonRequest<>("/bind_mob/bind", params, callback, errorListener, BaseResponse.class);

        // Same order as sendBindCode: bind the request to the error listener, then queue it.
        errorListener.setRequest(req);

        enqueue(req);
    }
}
