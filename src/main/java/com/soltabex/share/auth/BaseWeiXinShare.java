/*
 * WeChat login and share built on AuthBase, where the results arrive later through
 * IWXAPIEventHandler callbacks rather than from the send call. doShare and doAuth send a request
 * and, if it is accepted, park the subscriber with SubscribesManager. handleIntent passes a
 * returned intent to the API, which calls onResp; onResp takes that subscriber back, reports the
 * result and finishes the activity. For a login, onResp first runs doGetToken, two chained HTTP
 * requests that exchange the code for a token and then fetch the user's nickname and union id.
 * Subclasses choose the target scene.
 */
package com.soltabex.share.auth;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lanrovan.lib.common.device.FileUtils;
import com.lanrovan.lib.common.sdk.SdkManager;
import com.lanrovan.lib.volleytools.VolleyTools;
import com.lanrovan.lib.wacvolley.builder.UrlQueryRequestBuilder;
import com.lanrovan.lib.wacvolley.toolbox.ResponseParser;
import com.lanrovan.lib.wacvolley.toolbox.WacError;
import com.lanrovan.lib.wacvolley.toolbox.WacErrorListener;
import com.soltabex.share.AuthResult;
import com.soltabex.share.IAuthInfo;
import com.soltabex.share.R;
import com.soltabex.share.SubscribesManager;
import com.soltabex.share.util.Helper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public abstract class BaseWeiXinShare extends AuthBase implements IWXAPIEventHandler {

    /**
     * 32768 bytes, that is 32 KB. Thumbnails above this size are replaced by a smaller fallback,
     * and getDefaultThumbData can return null if no candidate fits.
     */
    public static final int MAX_THUMB_SIZE = 32768; //缩略图字节数上限

    /**
     * Created and registered in the constructor and used by doAuth and handleIntent; doShare
     * builds its own instance instead.
     */
    private IWXAPI api;

    public BaseWeiXinShare(Activity activity, IAuthInfo data) {
        super(activity, data);

        api = WXAPIFactory.createWXAPI(activity, getData().getAppKey(), true);
        api.registerApp(getData().getAppKey());  // 将该app注册到微信
    }

    @Override
    protected Observable<AuthResult> doShare(final String localFilePath) {
        return Observable.create(new Observable.OnSubscribe<AuthResult>() {
            @Override
            public void call(Subscriber<? super AuthResult> subscriber) {
                // A second instance is created and registered for each share, so the api field is
                // not used on this path.
                IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), getData().getAppKey());
                api.registerApp(getData().getAppKey());

                String url = getShareData().getUrl();
                WXMediaMessage msg = new WXMediaMessage();
                // A non-empty url shares a web page with a thumbnail; otherwise the local file
                // itself is shared as an image.
                if (!TextUtils.isEmpty(url)) {
                    WXWebpageObject webpage = new WXWebpageObject();
                    msg.mediaObject = webpage;
                    webpage.webpageUrl = url;
                    msg.thumbData = fetchThumbData(localFilePath);
                } else {
                    WXImageObject webpage = new WXImageObject();
                    msg.mediaObject = webpage;
                    webpage.imagePath = localFilePath;
                }

                msg.description = getShareData().getDescription();
                msg.title = getShareData().getTitle();
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.message = msg;
                // transaction carries the auth type as text; for example, type 3 becomes "3".
                req.transaction = String.valueOf(getData().getType());
                // The scene comes from the subclass, so one base class serves several WeChat
                // targets.
                req.scene = getScene();

                // A false return from sendReq is sorted by cause. If the app is not installed or
                // its API is unsupported, the activity is finished because sharing cannot go on.
                // Any other failure is reported as a link timeout and leaves the activity open.
                if (!api.sendReq(req)) { //发送到微信
                    if (!api.isWXAppInstalled()) {
                        subscriber.onError(new Throwable(getActivity().getResources().getString(R.string.cs_weixinNotInstalledError)));
                        getActivity().finish(); //无法分享了需要一直结束这个界面
                    } else if (!api.isWXAppSupportAPI()) {
                        subscriber.onError(new Throwable(getActivity().getResources().getString(R.string.cs_weixinNotSupport)));
                        getActivity().finish(); //同上
                    } else {
                        subscriber.onError(new Throwable(getActivity().getResources().getString(R.string.cs_LinkTimeOut)));
                    }
                } else { //等待微信端确认分享
                    // Success here only means the request was handed over. The subscriber waits
                    // until onResp removes it and reports the outcome.
                    SubscribesManager.getInstance().addSubscribe(subscriber);
                }
            }
        });
    }

    /**
     * Tries three candidates in order: the decoded bitmap re-encoded by Helper, then the file's
     * raw bytes, then the default thumbnail. Each is used only if it is at most MAX_THUMB_SIZE
     * bytes. For example, a 50000-byte encoding of a 20000-byte file yields the raw file bytes.
     */
    private byte[] fetchThumbData(String filePath) {
        byte[] thumbData = null;
        if (TextUtils.isEmpty(filePath)) {
            thumbData = getDefaultThumbData();
        } else {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeFile(filePath);
            } catch (Throwable e) {
                SdkManager.getInstance().getUpdater().onException(e);
            }
            if (bitmap == null) {
                thumbData = getDefaultThumbData();
            } else {
                byte[] temp = Helper.bmpToByteArray(bitmap, true);
                if (temp.length <= MAX_THUMB_SIZE) {
                    thumbData = temp;
                } else {
                    temp = FileUtils.readBytes(new File(filePath));
                    if (temp.length <= MAX_THUMB_SIZE) {
                        thumbData = temp;
                    } else {
                        thumbData = getDefaultThumbData();
                    }
                }
            }
        }
        return thumbData;
    }

    /**
     * Tries the application icon from the package info first, then the bundled SHARE_LOGO asset.
     * Returns null when neither encodes within MAX_THUMB_SIZE.
     */
    private byte[] getDefaultThumbData() {
        byte[] thumbData = null;

        try {
            PackageManager packageManager = getActivity().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getActivity().getPackageName(), 0);
            Bitmap temp = BitmapFactory.decodeResource(getActivity().getResources(), applicationInfo.icon);
            byte[] temp2 = Helper.bmpToByteArray(temp, true);
            if (temp2.length <= MAX_THUMB_SIZE) {
                thumbData = temp2;
            }
        } catch (Throwable e) {
            SdkManager.getInstance().getUpdater().onException(e);
        }

        if (thumbData == null) {
            byte[] temp = Helper.bmpToByteArray(BitmapFactory.decodeFile(Helper.getAssentFilePath(getActivity(), IAuth.SHARE_LOGO)), true);
            if (temp.length <= MAX_THUMB_SIZE)
                thumbData = temp;
        }

        return thumbData;
    }

    @Override
    public Observable<AuthResult> doAuth() {
        return Observable.create(new Observable.OnSubscribe<AuthResult>() {
            @Override
            public void call(Subscriber<? super AuthResult> subscriber) {
                // A missing API object or a missing app ends the attempt at once and finishes the
                // activity, since no response will come back through onResp.
                if (api == null) {
                    subscriber.onError(new Throwable(getActivity().getResources().getString(R.string.cs_error_parameter_message)));
                    getActivity().finish(); //无法授权了需要一直结束这个界面
                } else if (!api.isWXAppInstalled()) {
                    subscriber.onError(new Throwable(getActivity().getResources().getString(R.string.cs_weixinNotInstalledError)));
                    getActivity().finish(); //无法授权了需要一直结束这个界面
                } else {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "demo";
                    // A false return is reported as a link timeout; on true the subscriber is
                    // parked for onResp.
                    if (!api.sendReq(req)) {
                        subscriber.onError(new Throwable(getActivity().getResources().getString(R.string.cs_LinkTimeOut)));
                    } else {  //结果会到onResp里面通知
                        SubscribesManager.getInstance().addSubscribe(subscriber);
                    }
                }
            }
        });
    }


    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            // A user cancel completes the stream with no AuthResult.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                SubscribesManager.getInstance().removeSubscribe().onCompleted();
                getActivity().finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                SubscribesManager.getInstance().removeSubscribe().onError(new Throwable(baseResp.errStr));
                getActivity().finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                // A SendAuth.Resp means a login whose code must still be exchanged for a token.
                // The parked subscriber is wrapped so the activity closes on each event before the
                // event is forwarded.
                if (baseResp instanceof SendAuth.Resp) {
                    final Subscriber<? super AuthResult> subscriber = SubscribesManager.getInstance().removeSubscribe();
                    Subscriber<AuthResult> subscriberWrapper = new Subscriber<AuthResult>() {

                        @Override
                        public void onCompleted() {
                            getActivity().finish();
                            if (subscriber != null)
                                subscriber.onCompleted();
                        }

                        @Override
                        public void onError(Throwable e) {
                            getActivity().finish();
                            if (subscriber != null)
                                subscriber.onError(e);
                        }

                        @Override
                        public void onNext(AuthResult authResult) {
                            getActivity().finish();
                            subscriber.onNext(authResult);
                        }
                    };
                    final Observable<AuthResult> observable = doGetToken(((SendAuth.Resp) baseResp).code);
                    observable.subscribe(subscriberWrapper);
                } else {
                    // Any other successful response is a share confirmation and yields an
                    // AuthResult holding only the auth type.
                    Subscriber<? super AuthResult> subscriber = SubscribesManager.getInstance().removeSubscribe();
                    AuthResult result = new AuthResult();
                    result.setAuthType(getData().getType());
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                    getActivity().finish();
                }
                break;
            // Other error codes become an error carrying the response's errStr.
            default:
                SubscribesManager.getInstance().removeSubscribe().onError(new Throwable(baseResp.errStr));
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    /**
     * Builds two chained requests. First the code is exchanged for access_token, expires_in,
     * refresh_token and openid; then flatMap uses the token and openid to fetch the user profile.
     * Nothing is sent until the returned Observable is subscribed.
     */
    private Observable<AuthResult> doGetToken(final String code) {
        Observable<JSONObject> obs = Observable.create(new Observable.OnSubscribe<JSONObject>() {
            @Override
            public void call(Subscriber<? super JSONObject> subscriber) {
                // A null code cannot be exchanged, so it is reported as a link timeout.
                if (code == null) {
                    subscriber.onError(new Throwable(getActivity().getString(R.string.cs_LinkTimeOut)));
                } else {
                    Map<String, String> authMap = new HashMap<>();
                    authMap.put("grant_type", "authorization_code");
                    authMap.put("appid", getData().getAppKey());
                    authMap.put("secret", getData().getAppSecret());
                    authMap.put("code", code);
                    UrlQueryRequestBuilder<JSONObject> builder = new UrlQueryRequestBuilder<JSONObject>();
                    VolleyTools.getDefaultRequestQueue().add(builder.setHttpPath("https://api.weixin.qq.com/sns/oauth2/access_token")
                            .setQueryParams(authMap)
                            .setParser(new ResponseParser<JSONObject>() {
                                @Override
                                public Response<JSONObject> parse(NetworkResponse networkResponse) {
                                    Response response = null;
                                    try {
                                        // The body is decoded with the charset named in the
                                        // response headers, falling back to UTF-8. Parse failures
                                        // become a Volley ParseError.
                                        String jsonString = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                                        response = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(networkResponse));
                                    } catch (JSONException | UnsupportedEncodingException je) {
                                        response = Response.error(new ParseError(je));
                                    }
                                    return response;
                                }
                            }).setErrorListener(new WacErrorListener() {
                                @Override
                                public void onErrorResponse(WacError wacError) {
                                    subscriber.onError(wacError.getCause());
                                }
                            }).setResponseListener(new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    subscriber.onNext(jsonObject);
                                    subscriber.onCompleted();
                                }
                            }).build());
                }
            }
        });
        return obs.flatMap(new Func1<JSONObject, Observable<AuthResult>>() {
            @Override
            public Observable<AuthResult> call(JSONObject jsonObject) {
                // optString and optInt return an empty string or 0 for absent fields instead of
                // throwing, so this step does not fail on a missing key.
                final AuthResult result = new AuthResult();
                result.setAuthType(getData().getType());
                result.setToken(jsonObject.optString("access_token"));
                result.setExpiresTime(jsonObject.optInt("expires_in"));
                result.setRefreshToken(jsonObject.optString("refresh_token"));
                final String openId = jsonObject.optString("openid");

                // The profile parser below fills in the same result instance, which is emitted as
                // the final AuthResult.
                return Observable.create(new Observable.OnSubscribe<AuthResult>() {
                    @Override
                    public void call(Subscriber<? super AuthResult> subscriber) {
                        Map<String, String> authMap = new HashMap<>();
                        authMap.put("access_token", result.getToken());
                        authMap.put("openid", openId);
                        UrlQueryRequestBuilder<AuthResult> builder = new UrlQueryRequestBuilder<AuthResult>();
                        VolleyTools.getDefaultRequestQueue().add(builder.setHttpPath("https://api.weixin.qq.com/sns/userinfo")
                                .setQueryParams(authMap)
                                .setParser(new ResponseParser<AuthResult>() {
                                    @Override
                                    public Response<AuthResult> parse(NetworkResponse networkResponse) {
                                        Response response = null;
                                        try {
                                            JSONObject jsonObject = new JSONObject(new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8")));
                                            // getString throws on a missing unionid or nickname,
                                            // which turns the whole response into a ParseError
                                            // rather than a partial result.
                                            result.setSourceAccount(jsonObject.getString("unionid"));
                                            result.setNickName(jsonObject.getString("nickname"));
                                            response = Response.success(result, HttpHeaderParser.parseCacheHeaders(networkResponse));
                                        } catch (JSONException | UnsupportedEncodingException je) {
                                            response = Response.error(new ParseError(je));
                                        }
                                        return response;
                                    }
                                }).setErrorListener(new WacErrorListener() {
                                    @Override
                                    public void onErrorResponse(WacError wacError) {
                                        subscriber.onError(wacError.getCause());
                                    }
                                }).setResponseListener(new Response.Listener<AuthResult>() {
                                    @Override
                                    public void onResponse(AuthResult authResult) {
                                        subscriber.onNext(authResult);
                                        subscriber.onCompleted();
                                    }
                                }).build());
                    }
                });
            }
        });
    }


    /**
     * Feeds an intent returned from WeChat to the API with this class as the handler, which leads
     * to onResp. Returns the API's answer on whether the intent was handled.
     */
    public boolean handleIntent(Intent intent) {
        return api.handleIntent(intent, this);
    }

    /**
     * Target scene placed in the scene field of each share request.
     */
    public abstract int getScene();
}
