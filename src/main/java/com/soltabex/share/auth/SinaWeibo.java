/*
 * Wraps the Weibo SDK for login and sharing. The constructor installs the SDK with the app key,
 * redirect URL and SCOPE, then creates one SsoHandler for authorization and one WbShareHandler for
 * sharing. doAuth and doShare each return an Observable that acts only when subscribed. Their
 * results arrive through the host activity, which must forward onActivityResult for login and pass
 * share intents to handleWeiboResponse. After a token arrives, doAuth fetches the user's screen
 * name over Volley before emitting a single AuthResult.
 */
package com.soltabex.share.auth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.lanrovan.lib.volleytools.VolleyTools;
import com.lanrovan.lib.wacvolley.builder.UrlQueryRequestBuilder;
import com.lanrovan.lib.wacvolley.toolbox.ResponseParser;
import com.lanrovan.lib.wacvolley.toolbox.WacError;
import com.lanrovan.lib.wacvolley.toolbox.WacErrorListener;
import com.soltabex.share.AuthResult;
import com.soltabex.share.IAuthInfo;
import com.soltabex.share.SubscribesManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

/**
 * 新浪微博
 */
public class SinaWeibo extends AuthBase {
    /**
     * Queried with access_token and uid after a successful login; only the screen_name field of
     * the reply is read.
     */
    private static final String USERINFO_URL = "https://api.weibo.com/2/users/show.json";
    private static final String BASIC_URL = "https://api.weibo.com/2";
    /**
     * Permissions requested at authorization, joined into one comma-separated string that is
     * passed to AuthInfo.
     */
    private static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";

    /**
     * 微博授权类，提供登陆等功能
     */
    private SsoHandler mSsoHandler;
    /**
     * Sends share messages; the share outcome comes back later through handleWeiboResponse, not as
     * a return value of shareMessage.
     */
    private WbShareHandler mWeiboShareAPI;

    public SinaWeibo(Activity context, IAuthInfo authData) {
        super(context, authData);

        // getActivity and getData come from AuthBase, so they are usable only after the super
        // call. The same AuthInfo is given to WbSdk.install before either handler is created.
        AuthInfo authInfo = new AuthInfo(getActivity(), getData().getAppKey(), getData().getRedirectUrl(), SCOPE);
        /**
         * 安装 SDK
         */
        WbSdk.install(context, authInfo);
        /**
         * 初始化微博的授权与分享 SDK 接口
         */
        mSsoHandler = new SsoHandler(getActivity());
        mWeiboShareAPI = new WbShareHandler(context);
        mWeiboShareAPI.registerApp();
        mWeiboShareAPI.registerApp();
    }

    @Override
    protected Observable<AuthResult> doShare(String realFilePath) {
        return Observable.create(new Observable.OnSubscribe<AuthResult>() {
            @Override
            public void call(Subscriber<? super AuthResult> subscriber) {
                // Text is always the title. With a URL, the message carries a webpage card, with a
                // thumbnail if a path is given, and no image object. Without a URL, an image is
                // attached only for a non-empty path, so a text-only share is possible.
                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                weiboMessage.textObject = getTextObj();
                if (!TextUtils.isEmpty(getShareData().getUrl())) {
                    weiboMessage.mediaObject = getWebpageObj(realFilePath);
                } else {
                    if (!TextUtils.isEmpty(realFilePath)) {
                        weiboMessage.imageObject = getImageObj(realFilePath);
                    }
                }
                // Nothing is emitted to the subscriber here. It is stored in SubscribesManager so
                // it stays reachable after shareMessage returns.
                SubscribesManager.getInstance().addSubscribe(subscriber);
                mWeiboShareAPI.shareMessage(weiboMessage, false);
            }
        });
    }

    @Override
    public Observable<AuthResult> doAuth() {
        return Observable.create(new Observable.OnSubscribe<AuthResult>() {
            @Override
            public void call(Subscriber<? super AuthResult> subscriber) {
                // The listener fires only after the host forwards its activity result to
                // onActivityResult below.
                mSsoHandler.authorize(new WbAuthListener() {
                    @Override
                    public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
                        // Token fields are copied first, so this result can still be emitted if
                        // the nickname lookup fails.
                        final AuthResult authResult = parseBundle(oauth2AccessToken);
                        // 授权成功后获取用户昵称，失败时仍返回授权结果
                        Map<String, String> params = new HashMap<>();
                        params.put("access_token", authResult.getToken());
                        params.put("uid", authResult.getSourceAccount());
                        UrlQueryRequestBuilder<String> builder = new UrlQueryRequestBuilder<>();
                        builder.setHttpPath(USERINFO_URL)
                                .setQueryParams(params)
                                .setParser(new ResponseParser<String>() {
                                    @Override
                                    public Response<String> parse(NetworkResponse response) {
                                        Response<String> nickNameResponse;
                                        try {
                                            // The body is decoded with the header charset, or
                                            // utf-8 if the headers give none. Example:
                                            // {"screen_name":"abc"} yields abc. A body without
                                            // that field yields an empty string from optString,
                                            // not an error. Invalid JSON or an unknown charset
                                            // becomes a ParseError and goes to the error listener.
                                            nickNameResponse = Response.success(new JSONObject(new String(response.data,
                                                    HttpHeaderParser.parseCharset(response.headers, "utf-8")))
                                                    .optString("screen_name"), HttpHeaderParser.parseCacheHeaders(response));
                                        } catch (JSONException | UnsupportedEncodingException e) {
                                            nickNameResponse = Response.error(new ParseError(e));
                                        }
                                        return nickNameResponse;
                                    }
                                })
                                .setResponseListener(new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String nickName) {
                                        authResult.setNickName(nickName);
                                        subscriber.onNext(authResult);
                                        subscriber.onCompleted();
                                    }
                                })
                                .setErrorListener(new WacErrorListener() {
                                    @Override
                                    public void onErrorResponse(WacError wacError) {
                                        // A failed lookup still emits the token-only result and
                                        // completes, so a nickname problem does not turn a
                                        // successful login into an error.
                                        subscriber.onNext(authResult);
                                        subscriber.onCompleted();
                                    }
                                });
                        // The request runs asynchronously on Volley's default queue; the
                        // subscriber is signalled only from the two listeners above.
                        VolleyTools.getDefaultRequestQueue().add(builder.build());
                    }

                    @Override
                    public void cancel() {
                        // Cancelling completes without onNext, so subscribers see an empty stream
                        // rather than an error.
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
                        subscriber.onError(new Throwable(wbConnectErrorMessage.getErrorMessage()));
                    }
                });
            }
        });
    }

    /**
     * Maps the SDK token onto an AuthResult. The uid becomes the source account, which the profile
     * request then sends as uid. The nickname is left unset here.
     */
    private AuthResult parseBundle(Oauth2AccessToken oauth2AccessToken) {
        AuthResult authResult = new AuthResult();
        authResult.setAuthType(getData().getType());
        authResult.setToken(oauth2AccessToken.getToken());
        authResult.setRefreshToken(oauth2AccessToken.getRefreshToken());
        authResult.setExpiresTime(oauth2AccessToken.getExpiresTime());
        authResult.setSourceAccount(oauth2AccessToken.getUid());
        return authResult;
    }

    /**
     * 微博SSO授权所需回调
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SSO 授权回调
        if (mSsoHandler != null) {
            // The handler is cleared after its first callback, so this method forwards a result at
            // most once per SinaWeibo instance.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            mSsoHandler = null;
        }
    }

    public void handleWeiboResponse(WbShareCallback wbShareCallback, Intent intent) {
        // Does nothing once the share handler is null. Otherwise the SDK reads the returned intent
        // and calls back wbShareCallback.
        if (mWeiboShareAPI != null) {
            // 处理微博客户端返回的分享结果
            mWeiboShareAPI.doResultIntent(intent, wbShareCallback);
        }
    }

    /**
     * 创建文本消息对象
     *
     * @return 文本消息对象
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = getShareData().getTitle();
        return textObject;
    }

    /**
     * 创建图片消息对象
     *
     * @return 图片消息对象
     */
    private ImageObject getImageObj(String realFilePath) {
        ImageObject imageObject = new ImageObject();
        // BitmapFactory.decodeFile returns null when the file cannot be decoded, and that value is
        // passed on unchanged.
        Bitmap image = BitmapFactory.decodeFile(realFilePath);
        imageObject.setImageObject(image);
        return imageObject;
    }

    private WebpageObject getWebpageObj(String realFilePath) {
        WebpageObject mediaObject = new WebpageObject();
        // Each webpage object gets a fresh GUID. Title and description come from the share data,
        // and actionUrl is the share URL.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = getShareData().getTitle();
        mediaObject.description = getShareData().getDescription();

        // 设置缩略图
        if (!TextUtils.isEmpty(realFilePath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(realFilePath);
            mediaObject.setThumbImage(bitmap);
        }

        mediaObject.actionUrl = getShareData().getUrl();
        // Fixed fallback text, set on every webpage card whatever the share data holds.
        mediaObject.defaultText = "Webpage 默认文案";
        return mediaObject;
    }
}
