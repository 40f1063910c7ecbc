/*
 * Entry point for sharing and sign-in. init has to run before the AuthType-based methods: it marks
 * "shareSDK" initialized, sets up RePayController and copies the caller's AuthType-to-IAuthInfo
 * map into AuthInfoRegister, which doShareAuthType and the chooser read later. The public methods
 * build lazy rx Observables and subscribe them with a SubscribeToCallback wrapping the listener.
 * On subscribe, each Observable registers the subscriber with SubscribesManager and then opens
 * ChooseShareActivity or starts a sign-in flow. A share with several channels goes first to a
 * routed forum share page when NeutronRouter has one, and falls back to the built-in chooser if
 * that route reports an error.
 */
package com.soltabex.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanrovan.android.SDKManager.core.SdkRegistry;
import com.lanrovan.android.neutron.NeutronRouter;
import com.lanrovan.android.neutron.bundle.BundleFactory;
import com.lanrovan.android.neutron.bundle.NeutronBundle;
import com.lanrovan.android.neutron.bundle.NeutronCallBack;
import com.lanrovan.lib.common.sdk.SdkManager;
import com.soltabex.share.activity.ChooseShareActivity;
import com.soltabex.share.activity.WBAuthActivity;
import com.soltabex.share.auth.QQ;
import com.soltabex.share.model.NeutronShareResult;
import com.soltabex.share.pay.IRePayInfo;
import com.soltabex.share.pay.RePayController;
import com.soltabex.share.util.AuthInfoRegister;
import com.soltabex.share.util.Helper;
import com.soltabex.share.util.NeutronUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

/**
 * <p>
 * 分享/鉴权，入口。
 */
public class ShareController {

    /**
     * Neutron route sources for forum sharing; doShare checks the first before the second, and
     * each gets a differently shaped JSON payload.
     */
    private static final String BBS1_SHARE_SOURCE = "nt://sdk-bbs/share";//论坛分享 Source
    private static final String BBS2_SHARE_SOURCE = "nt://sdk-bbs2/share";//论坛分享 Source

    /**
     * putAll merges into the shared register, so a later init that passes an AuthType already
     * present replaces its earlier IAuthInfo.
     */
    @SuppressWarnings("WeakerAccess")
    public static void init(final Context context, IRePayInfo iRePayInfo, Map<AuthType,
            IAuthInfo> authInfoMap) {
        SdkRegistry.getInstance().markInitialized("shareSDK");
        RePayController.init(context, iRePayInfo);
        AuthInfoRegister.getInstance().authInfoHashMap.putAll(authInfoMap);
    }

    /**
     * IAuthInfo
     */
    public static void doShare(final Activity activity, final ShareData shareData, final
    IAuthInfo data, final ShareListener listener) {
        SdkRegistry.getInstance().initSdk("shareSDK");
        // A null Observable means a required argument was missing and a toast was already shown,
        // so nothing is subscribed and the listener is never called.
        Observable<AuthResult> observable = getShareObservable(activity, shareData, data);
        if (observable != null) {
            observable.subscribe(new SubscribeToCallback(listener));
        }
    }

    /**
     * AuthType
     */
    public static void doShareAuthType(final Activity activity, final ShareData shareData,
                                       final AuthType authType, final ShareListener listener) {
        SdkRegistry.getInstance().initSdk("shareSDK");
        // Uses the IAuthInfo registered by init; a type that was never registered gives null,
        // which ends in the parameter-error toast.
        IAuthInfo data = AuthInfoRegister.getInstance().authInfoHashMap.get(authType);
        Observable<AuthResult> observable = getShareObservable(activity, shareData, data);
        if (observable != null) {
            observable.subscribe(new SubscribeToCallback(listener));
        }
    }

    /**
     * 执行鉴权
     */
    public static void doAuth(final Activity activity, final IAuthInfo type, final
    ShareListener listener) {
        SdkRegistry.getInstance().initSdk("shareSDK");
        Observable<AuthResult> observable = getAuthObservable(activity, type);
        if (observable != null) {
            observable.subscribe(new SubscribeToCallback(listener));
        }
    }

    /**
     * IAuthInfo
     */
    public static void doShare(final Activity activity, final ShareData shareData,
                               final ArrayList<IAuthInfo> authDatas, final ShareListener listener) {
        SdkRegistry.getInstance().initSdk("shareSDK");
        // A null list, an empty list and a list of two or more entries all fall through to the
        // routed page or the chooser.
        if (authDatas != null && authDatas.size() == 1) {//如果List中只有1种渠道，则直接使用这一种渠道进行分享
            Observable<AuthResult> observable = getShareObservable(activity, shareData,
                    authDatas.get(0));
            if (observable != null) {
                observable.subscribe(new SubscribeToCallback(listener));
            }
        } else {
            // When both routes exist, the first one wins.
            if (NeutronRouter.getInstance().hasTarget(BBS1_SHARE_SOURCE)) {
                jump2BBSCustomShare(activity, BBS1_SHARE_SOURCE, shareData, authDatas, listener);
            } else if (NeutronRouter.getInstance().hasTarget(BBS2_SHARE_SOURCE)) {
                jump2BBSCustomShare(activity, BBS2_SHARE_SOURCE, shareData, authDatas, listener);
            } else {
                // No forum route is available, so the built-in chooser dialog is used instead.
                Observable<AuthResult> observable = jumpToShareChooser(activity, shareData,
                        authDatas);
                if (observable != null) {
                    observable.subscribe(new SubscribeToCallback(listener));
                }
            }
        }
    }

    /**
     * 执行分享
     */
    public static void doShareAuthType(final Activity activity, final ShareData shareData,
                                       final ArrayList<AuthType> authTypes, final ShareListener listener) {
        SdkRegistry.getInstance().initSdk("shareSDK");
        // Only registered types are kept, in the order of authTypes; unknown types are dropped and
        // duplicates stay. authTypes must be non-null. If nothing matches, the empty list reaches
        // the chooser, which then offers every registered channel.
        ArrayList<IAuthInfo> authDatas = new ArrayList<>();
        for (AuthType authType : authTypes) {
            if (AuthInfoRegister.getInstance().authInfoHashMap.containsKey(authType)) {
                authDatas.add(AuthInfoRegister.getInstance().authInfoHashMap.get(authType));
            }
        }
        doShare(activity, shareData, authDatas, listener);
    }

    /**
     * Sends the share content and channel list to the forum page at source, then maps that page's
     * callback onto listener. The same shareData and authInfoList are reused for the fallback
     * chooser.
     */
    private static void jump2BBSCustomShare(final Activity activity, String source,
                                            final ShareData shareData,
                                            final ArrayList<IAuthInfo> authInfoList, final ShareListener listener) {
        String content = getBBSCustomDialogContent(source, shareData, authInfoList);
        NeutronBundle bundle = BundleFactory.getInstance().createBundle(source);
        bundle.setActivity(activity);
        bundle.setJson(content);
        bundle.setCallback(new NeutronCallBack() {

            @Override
            public void onDone(Object obj) {
                // A null result counts as a cancel. A NeutronShareResult is judged by its status
                // string: "cancel" calls onCancel, "success" calls onSuccess with the result
                // itself, and any other status calls onError with that text, or with a fixed
                // message when the status is empty.
                if (obj == null) {
                    listener.onCancel();
                } else if (obj instanceof NeutronShareResult) {
                    NeutronShareResult result = (NeutronShareResult) obj;
                    if (TextUtils.equals(result.getStatus(), "cancel")) {
                        listener.onCancel();
                    } else if (TextUtils.equals(result.getStatus(), "success")) {
                        listener.onSuccess(result);
                    } else {
                        listener.onError((TextUtils.isEmpty(result.getStatus())) ?
                                "NeutronShareResult.status must not be null" : result.getStatus());
                    }
                } else if (obj instanceof AuthResult) {
                    // An AuthResult passes straight through, a String is treated as an error
                    // message, and any other type becomes a generic error.
                    listener.onSuccess((AuthResult) obj);
                } else if (obj instanceof String) {
                    listener.onError((String) obj);
                } else {
                    listener.onError("unknown callback object type");
                }
            }

            @Override
            public void onError(Error error) {
                // A routing error does not fail the share: it reopens the flow in the built-in
                // chooser with the same data and listener.
                Observable<AuthResult> observable = jumpToShareChooser(activity, shareData,
                        authInfoList);
                if (observable != null) {
                    observable.subscribe(new SubscribeToCallback(listener));
                }
            }
        });
        NeutronRouter.getInstance().dispatch2(bundle);
    }

    /**
     * Builds the payload for each route. The first route gets an org.json object with
     * KEY_AUTH_INFO_LIST and KEY_SHARE_DATA, filled by NeutronUtils. The second route gets
     * ShareJsonData serialized by Gson, with integer channel codes. Any other source yields an
     * empty string.
     */
    private static String getBBSCustomDialogContent(String source, ShareData shareData,
                                                    ArrayList<IAuthInfo> authInfoList) {
        String content = "";
        if (TextUtils.equals(source, BBS1_SHARE_SOURCE)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("KEY_AUTH_INFO_LIST",
                        NeutronUtils.authInfo2JSONArray(authInfoList));
                jsonObject.put("KEY_SHARE_DATA", NeutronUtils.shareData2JSONObject
                        (shareData));
            } catch (JSONException e) {
                // The error is only printed; keys added before the failure stay, so the JSON sent
                // may be partial.
                e.printStackTrace();
            }
            content = jsonObject.toString();
        } else if (TextUtils.equals(source, BBS2_SHARE_SOURCE)) {
            ShareJsonData shareJsonData = new ShareJsonData();
            // With a null or empty list the channel list stays null, and Gson by default leaves
            // that field out; for example [QQ, SINA_WEIBO] becomes channels [4, 3].
            if (authInfoList != null && !authInfoList.isEmpty()) {
                shareJsonData.setChannelList(new ArrayList<Integer>());
                for (IAuthInfo authInfo : authInfoList) {
                    shareJsonData.getChannelList().add(ShareJsonData.type2Int(authInfo.getType()));
                }
            }
            // ShareData getters turn unset fields into "", so these JSON fields are empty strings
            // rather than null.
            shareJsonData.setUrl(shareData.getUrl());
            shareJsonData.setDescription(shareData.getDescription());
            shareJsonData.setImage(shareData.getImagePath());
            shareJsonData.setTitle(shareData.getTitle());
            content = new Gson().toJson(shareJsonData);
        }
        return content;
    }

    /**
     * 分享
     */
    public static Observable<AuthResult> getShareObservable(final Activity activity, final
    ShareData shareData, final IAuthInfo authInfo) {
        // Returns null after a toast when any argument is missing. Otherwise the Observable does
        // nothing until it is subscribed, and each subscription opens the share screen again.
        SdkRegistry.getInstance().initSdk("shareSDK");
        Observable<AuthResult> observable = null;
        if (activity == null || shareData == null || authInfo == null) {
            Toast.makeText(SdkManager.getInstance().getContext(), SdkManager.getInstance()
                    .getContext().getString(R.string.cs_error_parameter_message), Toast
                    .LENGTH_SHORT).show();
        } else {
            observable = Observable.create(new Observable.OnSubscribe<AuthResult>() {
                @Override
                public void call(Subscriber<? super AuthResult> subscriber) {
                    // The subscriber is registered before the screen opens so the flow can later
                    // take it back from SubscribesManager; doAuth's QQ branch does this with
                    // removeSubscribe.
                    SubscribesManager.getInstance().addSubscribe(subscriber);
                    ChooseShareActivity.doShare(activity, authInfo, shareData);
                }
            });
        }
        return observable;
    }

    /**
     * 唤起分享选择框，选择渠道并分享
     */
    public static Observable<AuthResult> jumpToShareChooser(final Activity activity, final ShareData shareData, final ArrayList<IAuthInfo> authInfoList) {
        SdkRegistry.getInstance().initSdk("shareSDK");
        Observable<AuthResult> observable = null;
        if (activity == null || shareData == null) {
            Toast.makeText(SdkManager.getInstance().getContext(), SdkManager.getInstance()
                    .getContext().getString(R.string.cs_error_parameter_message), Toast
                    .LENGTH_SHORT).show();
        } else {
            // 未指定渠道时，使用全部已注册的渠道
            final ArrayList<IAuthInfo> chooserList = authInfoList == null
                    ? new ArrayList<IAuthInfo>() : authInfoList;
            // chooserList is the caller's own list when it is non-null, so an empty caller list
            // gets filled in place with every registered channel, in the map's iteration order.
            if (chooserList.size() <= 0) {
                for (Map.Entry<AuthType, IAuthInfo> entry : AuthInfoRegister.getInstance().authInfoHashMap.entrySet()) {
                    chooserList.add(entry.getValue());
                }
            }
            observable = Observable.create(new Observable.OnSubscribe<AuthResult>() {
                @Override
                public void call(Subscriber<? super AuthResult> subscriber) {
                    SubscribesManager.getInstance().addSubscribe(subscriber);
                    ChooseShareActivity.openShareDialog(activity, chooserList, shareData);
                }
            });
        }
        return observable;
    }

    /**
     * 鉴权
     */
    public static Observable<AuthResult> getAuthObservable(final Activity activity, final
    IAuthInfo authInfo) {
        // Same lazy pattern as getShareObservable, except that subscribing runs the private doAuth
        // rather than opening a share screen.
        SdkRegistry.getInstance().initSdk("shareSDK");
        Observable<AuthResult> observable = null;
        if (activity == null || authInfo == null) {
            Toast.makeText(SdkManager.getInstance().getContext(), SdkManager.getInstance()
                    .getContext().getString(R.string.cs_error_parameter_message), Toast
                    .LENGTH_SHORT).show();
        } else {
            observable = Observable.create(new Observable.OnSubscribe<AuthResult>() {
                @Override
                public void call(Subscriber<? super AuthResult> subscriber) {
                    SubscribesManager.getInstance().addSubscribe(subscriber);
                    doAuth(activity, authInfo);
                }
            });
        }
        return observable;
    }

    /**
     * 通过短信分享
     */
    public static void openShareToSMS(Activity activity, ShareData shareData) {
        SdkRegistry.getInstance().initSdk("shareSDK");
        // "smsto:" names no recipient, and hasIntent makes this a no-op when no app can handle it.
        // The body joins the texts with no separator: title "Title", description "Desc" and url
        // "u" give "TitleDescu".
        String uriStr = "smsto:";
        Uri smsToUri = Uri.parse(uriStr);
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        if (Helper.hasIntent(activity, sendIntent)) {
            sendIntent.putExtra("sms_body", shareData.getTitle() + shareData.getDescription()
                    + shareData.getUrl());
            activity.startActivity(sendIntent);
        }
    }

    /**
     * Dispatches sign-in by channel type. QQ subscribes its own Observable directly to the
     * subscriber taken back from SubscribesManager. Sina Weibo and WeChat start activities that
     * carry the IAuthInfo as "auth_data", and WeChat targets the host package's
     * wxapi.WXEntryActivity with operation_type 1. The other types fall to default, and no result
     * is emitted from here.
     */
    private static void doAuth(Activity activity, IAuthInfo authInfo) {
        if (activity == null || authInfo == null) {
            Toast.makeText(SdkManager.getInstance().getContext(), SdkManager.getInstance()
                    .getContext().getString(R.string.cs_error_parameter_message), Toast
                    .LENGTH_SHORT).show();
            return;
        }
        switch (authInfo.getType()) {
            case TYPE_QQ:// 鉴权：QQ
                new QQ(activity, authInfo).doAuth().subscribe(SubscribesManager.getInstance()
                        .removeSubscribe());
                break;
            case TYPE_SINA_WEIBO:// 鉴权：SINA_WEIBO
                Intent wbAuthIntent = new Intent(activity, WBAuthActivity.class);
                wbAuthIntent.putExtra("auth_data", authInfo);
                activity.startActivity(wbAuthIntent);
                break;
            case TYPE_WEIXIN:// 鉴权：微信
                Intent wxIntent = new Intent();
                wxIntent.setComponent(new ComponentName(activity.getPackageName(),
                        activity.getPackageName() + ".wxapi.WXEntryActivity"));
                wxIntent.putExtra("auth_data", authInfo);
                wxIntent.putExtra("operation_type", 1);
                activity.startActivity(wxIntent);
                break;
            default:
                break;
        }
    }
}
