/*
 * Exposes three entry points, each tagged with a @Target key, that a caller invokes with an
 * Activity, BundleParams and a NeutronCallBack. Each one first asks SdkRegistry to init the
 * "shareSDK" module, then turns the params into a model. share parses the JSON into ShareJsonData
 * and ShareData and hands them to ShareController with a listener. auth builds an IAuthInfo and
 * subscribes to the observable ShareController returns, and repay builds a RepaymentInfo and lets
 * RePayController report through IPayListener. Results go back only through the callback, since
 * each method is void.
 */
package com.soltabex.share;

import android.app.Activity;
import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.lanrovan.android.SDKManager.core.SdkRegistry;
import com.lanrovan.android.neutron.annotation.Target;
import com.lanrovan.android.neutron.bundle.BundleParams;
import com.lanrovan.android.neutron.bundle.NeutronCallBack;
import com.soltabex.share.model.NeutronShareResult;
import com.soltabex.share.pay.IPayListener;
import com.soltabex.share.pay.RePayController;
import com.soltabex.share.pay.data.RepaymentInfo;
import com.soltabex.share.pay.data.Result;
import com.soltabex.share.util.NeutronUtils;

import java.util.ArrayList;

import rx.Observable;

@Keep
public class ShareSdkNeutronService {

    @Target("sdk-share_unify-share_1484905617827_1")
    public void share(final Activity activity, final BundleParams params, final NeutronCallBack<Object> callBack) {
        // The module is initialised before the null checks, so a call with a null activity or
        // params still triggers it.
        SdkRegistry.getInstance().initSdk("shareSDK");
        // A null activity or params ends the call silently: callBack gets neither onDone nor
        // onError.
        if (activity == null || params == null) {
            return;
        }
        // The listener below captures this value; only the exact value "json" makes results arrive
        // as a JSON string instead of a NeutronShareResult object.
        final String contentType = params.getOrDefault("contentType", null);
        ShareJsonData shareJsonData;
        Gson json = new Gson();
        String paramsJson = params.getJson();
        // Gson returns null when the input is null or empty, and that null is reported through
        // onError below.
        shareJsonData = json.fromJson(paramsJson, ShareJsonData.class);
        if (shareJsonData == null) {
            if (callBack != null) {
                callBack.onError(new Error("share data is empty"));
            }
            return;
        }
        ShareData data = new ShareData();
        data.setDescription(shareJsonData.getDescription());
        data.setTitle(shareJsonData.getTitle());
        data.setImagePath(shareJsonData.getImage());
        data.setUrl(shareJsonData.getUrl());
        // Channel numbers become AuthTypes through int2Type in list order. A null or empty list
        // falls back to five defaults, e.g. no channelList gives TYPE_WEIXIN, TYPE_WEIXIN_CIRCLE,
        // TYPE_SINA_WEIBO, TYPE_QQ, TYPE_QQ_ZONE in that order.
        ArrayList<Integer> channels = shareJsonData.getChannelList();
        ArrayList<AuthType> types = new ArrayList<>();
        if (channels != null && channels.size() > 0) {
            for (int channel : channels) {
                types.add(ShareJsonData.int2Type(channel));
            }
        } else {
            types.add(AuthType.TYPE_WEIXIN);
            types.add(AuthType.TYPE_WEIXIN_CIRCLE);
            types.add(AuthType.TYPE_SINA_WEIBO);
            types.add(AuthType.TYPE_QQ);
            types.add(AuthType.TYPE_QQ_ZONE);
        }
        // Adapts ShareListener events to NeutronCallBack. A cancel goes through onDone with status
        // "cancel", not through onError, so callers must read the status to tell it from a
        // success.
        ShareListener shareListener = new ShareListener() {
            @Override
            public void onError(String errorMsg) {
                if (callBack != null)
                    callBack.onError(new Error(errorMsg));
            }

            @Override
            public void onSuccess(AuthResult result) {
                if (callBack != null) {
                    NeutronShareResult neutronShareResult = new NeutronShareResult(result);
                    neutronShareResult.setStatus("success");
                    if (contentType != null && contentType.equals("json")) {
                        callBack.onDone(neutronShareResult.toJson());
                    } else {
                        callBack.onDone(neutronShareResult);
                    }
                }
            }

            @Override
            public void onCancel() {
                if (callBack != null) {
                    // A cancel carries no result data, so an empty AuthResult is wrapped.
                    AuthResult result = new AuthResult();
                    NeutronShareResult neutronShareResult = new NeutronShareResult(result);
                    neutronShareResult.setStatus("cancel");
                    if (contentType != null && contentType.equals("json")) {
                        callBack.onDone(neutronShareResult.toJson());
                    } else {
                        callBack.onDone(neutronShareResult);
                    }
                }
            }
        };
        // Only starts the share; the outcome arrives later through shareListener.
        ShareController.doShareAuthType(activity, data, types, shareListener);
    }

    @Target("sdk-share_login_1478071513310_1")
    public void auth(Activity activity, BundleParams params, NeutronCallBack callBack) {

        SdkRegistry.getInstance().initSdk("shareSDK");
        if (activity == null || params == null) {
            return;
        }
        // optJSONObject gives null when KEY_AUTH_INFO is absent or not an object, and that null is
        // passed to NeutronUtils as is.
        IAuthInfo iAuthInfo = NeutronUtils.getAuthInfoFromJson(NeutronUtils.getJSONObject(params).optJSONObject("KEY_AUTH_INFO"));
        Observable<AuthResult> observable = ShareController.getAuthObservable(activity, iAuthInfo);
        // With no observable or no callback nothing subscribes and the caller hears nothing;
        // errors reach the caller as an Error holding only the message.
        if (observable != null && callBack != null) {
            observable.subscribe(result -> callBack.onDone(result), e -> callBack.onError(new Error(e.getMessage())));
        }
    }


    @Target("sdk-share_repay_1497429115508_1")
    public void repay(final Activity activity, BundleParams params, final NeutronCallBack<Object> callBack) {
        SdkRegistry.getInstance().initSdk("shareSDK");
        // params and callBack must be non-null here, since both are dereferenced without checks.
        RepaymentInfo repaymentInfo = new RepaymentInfo(params.getMap());
        // The caller gets onDone twice: state 0 with Result(false, null) when payment starts, then
        // state 1 with the final Result, both as JSON, so it tells them apart by state.
        RePayController.repay(repaymentInfo, new IPayListener() {
            @Override
            public void onPayStart() {
                Result result = new Result(false, null);
                result.state = 0;
                callBack.onDone(result.toJson());
            }

            @Override
            public void onPayFinish(Result result) {
                result.state = 1;
                callBack.onDone(result.toJson());
            }
        });
    }
}
