/*
 * Provides a share action called through the router. It reads share JSON from the bundle
 * parameters. If the channel list includes the QR-code channel, it shares directly through
 * ShareHelper; otherwise it forwards the same JSON, callback and activity to the unify-share
 * route. Results reach the caller through NeutronCallBack, either as a NeutronShareResult or as
 * its JSON text when contentType is json.
 */
package com.lanrovan.android.appcreditloanmanager;

import android.app.Activity;
import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.lanrovan.android.appcreditloanmanager.sdk.share.LoanAuthType;
import com.lanrovan.android.appcreditloanmanager.sdk.share.LoanShareData;
import com.lanrovan.android.appcreditloanmanager.sdk.share.LoanShareJsonData;
import com.lanrovan.android.appcreditloanmanager.sdk.share.ShareHelper;
import com.lanrovan.android.neutron.annotation.Target;
import com.lanrovan.android.neutron.bundle.BundleFactory;
import com.lanrovan.android.neutron.bundle.BundleParams;
import com.lanrovan.android.neutron.bundle.NeutronBundle;
import com.lanrovan.android.neutron.bundle.NeutronCallBack;
import com.lanrovan.android.neutron.NeutronRouter;
import com.soltabex.share.AuthResult;
import com.soltabex.share.AuthType;
import com.soltabex.share.ShareJsonData;
import com.soltabex.share.ShareListener;
import com.soltabex.share.model.NeutronShareResult;

import java.util.ArrayList;

@Keep
public class LoanNeutron {

    @Target("sdk-share_unify-share_1525767359687_2")
    public void loanShare(Activity host, BundleParams bundleParams, final NeutronCallBack callback) {
        // Missing host or params return without calling the callback.
        if (host == null || bundleParams == null) {
            return;
        }
        final String contentType = bundleParams.getOrDefault("contentType", null);
        Gson json = new Gson();

        final String jsonStr = bundleParams.getJson();
        // Gson returns null for null or empty JSON text, and that case is reported through
        // onError.
        LoanShareJsonData sd = json.fromJson(jsonStr, LoanShareJsonData.class);
        if (sd == null) {
            if (callback != null) {
                callback.onError(new Error("share data is empty"));
            }
            return;
        }

        // Copies the parsed fields into the share model; the image field becomes the image path.
        LoanShareData shareData = new LoanShareData();
        shareData.setDescription(sd.getDescription());
        shareData.setTitle(sd.getTitle());
        shareData.setImagePath(sd.getImage());
        shareData.setUrl(sd.getUrl());
        shareData.setQrcode(sd.getQrcode());

        ArrayList<Integer> mChannelList = sd.getChannelList();
        ArrayList<AuthType> types = new ArrayList<>();

        // 联合借款二维码
        if (mChannelList != null && mChannelList.contains(LoanAuthType.defaultCode)) {

            //二维码的逻辑  在这里处理
            LoanAuthType qrcode = null;

            int size = mChannelList.size();
            if (size > 0) {
                // Each channel code is mapped to an AuthType in list order. The QR-code channel
                // also sets qrcode, which ShareHelper receives separately from the type list.
                for (int i : mChannelList) {
                    if (i == LoanAuthType.defaultCode) {
                        qrcode = LoanAuthType.TYPE_QRCODE;
                    }
                    types.add(ShareJsonData.int2Type(i));
                }
            } else {
                types.add(AuthType.TYPE_WEIXIN);
                types.add(AuthType.TYPE_WEIXIN_CIRCLE);
                types.add(AuthType.TYPE_SINA_WEIBO);
                types.add(AuthType.TYPE_QQ);
                types.add(AuthType.TYPE_QQ_ZONE);
            }

            // Success wraps the AuthResult with status success, and cancel wraps an empty
            // AuthResult with status cancel. An error becomes an Error carrying the message.
            ShareListener listener = new ShareListener() {
                @Override
                public void onSuccess(AuthResult authResult) {
                    if (callback != null) {
                        NeutronShareResult result = new NeutronShareResult(authResult);
                        result.setStatus("success");
                        if (contentType != null && contentType.equals("json")) {
                            callback.onDone(result.toJson());
                        } else {
                            callback.onDone(result);
                        }
                    }

                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        AuthResult authResult = new AuthResult();
                        NeutronShareResult result = new NeutronShareResult(authResult);
                        result.setStatus("cancel");
                        if (contentType != null && contentType.equals("json")) {
                            callback.onDone(result.toJson());
                        } else {
                            callback.onDone(result);
                        }

                    }
                }

                @Override
                public void onError(String errMsg) {
                    if (callback != null) {
                        callback.onError(new Error(errMsg));
                    }
                }

            };
            ShareHelper.shareWithAuthTypes(host, shareData, types, qrcode, listener);

        } else {

            // contentType goes into the route query, while the original JSON text, callback and
            // activity travel in the bundle.
            NeutronBundle bundle = BundleFactory.getInstance().createBundle("nt://sdk-share/unify-share?contentType=" + contentType);
            bundle.setJson(jsonStr);
            bundle.setCallBack(callback);
            bundle.setActivity(host);
            NeutronRouter.getInstance().dispatch2(bundle);
        }
    }
}
