/*
 * Opens a web page for a routed request. The router maps the bundle's base URL to a target, which
 * must be a non-empty HTTP URL, and the bundle's parameters are appended to it before a web view
 * Intent is started from the bundle's activity. Each failed precondition is reported to the bundle
 * callback, when one exists, and stops processing. Without a callback the page is started without
 * waiting; with one, RxActivityResult delivers the page's result code and data, which are mapped
 * to onDone or onError.
 */
package com.android.lanrovan.webview.neutron;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.lanrovan.webview.util.UrlBuilder;
import com.android.lanrovan.webview.utils.ActivityResultCallback;
import com.android.wacai.webview.utils.WebViewHelper;
import com.lanrovan.android.neutron.NeutronCallback;
import com.lanrovan.android.neutron.NeutronRouter;
import com.lanrovan.android.neutron.bundle.NeutronBundle;
import com.lanrovan.android.neutron.bundle.NeutronError;

import rx_activity_result.Result;
import rx_activity_result.RxActivityResult;

public class NeutronOpenAction implements NeutronCallback {
    public NeutronOpenAction() {
    }

    @Override
    public void onInvoke(final NeutronBundle bundle) {
        String baseUrl = bundle.getBaseUrl();
        String target = NeutronRouter.getInstance().getTargetCode(baseUrl);
        // A null or empty target ends the request with an error before the URL and activity checks
        // run.
        if (TextUtils.isEmpty(target)) {
            if (bundle.getCallBack() != null) {
                bundle.getCallBack().onError(new Error("target is null"));
            }
            return;
        }

        // Only targets that WebViewHelper accepts as HTTP URLs can be opened in the web view.
        if (!WebViewHelper.isHttpUrl(target)) {
            if (bundle.getCallBack() != null) {
                bundle.getCallBack().onError(new Error("invalid target for webview:" + target));
            }
            return;
        }

        // activity must be set;
        if (bundle.getActivity() == null) {
            if (bundle.getCallBack() != null) {
                bundle.getCallBack().onError(new Error("bundle context is null,please set context"));
            }
            return;
        }

        // 把跳转参数附加到目标URL
        String targetUrl = UrlBuilder.buildUrl(bundle, target);

        // 打开目标URL
        Intent intent = WebViewHelper.createWebViewIntent(bundle.getActivity(), targetUrl);
        // Stores the original base URL under this extra key; any exception here is swallowed and
        // the launch still proceeds.
        try {
            intent.putExtra("nuetron_name_space", bundle.getBaseUrl());
        } catch (Exception e) {

        }
        // Without a callback nothing consumes the result, so a plain startActivity is enough.
        if (bundle.getCallBack() == null) {
            bundle.getActivity().startActivity(intent);
        } else {
            RxActivityResult.on(bundle.getActivity())
                    .startIntent(intent)
                    .subscribe(new ActivityResultCallback() {
                        @Override
                        public void onNext(Object result) {
                            handleResult((Result<Activity>) result);
                        }

                        // Reads the bundle callback again when the result arrives and maps the
                        // result code onto it.
                        public void handleResult(Result<Activity> result) {
                            //处理结果
                            if (bundle.getCallBack() != null) {
                                // RESULT_OK passes the returned Intent straight to onDone.
                                if (result.resultCode() == Activity.RESULT_OK) {
                                    bundle.getCallBack().onDone(result.data());
                                } else if (result.resultCode() == -100) {
                                    Intent data = result.data();
                                    Bundle b = data.getExtras();
                                    String errCode = b.getString("code");
                                    String errMsg = b.getString("message");
                                    //自定义错误CALLBACK
                                    NeutronError error = new NeutronError(Integer.valueOf(errCode), errMsg);
                                    bundle.getCallBack().onError(error);
                                } else {
                                    // Any other code, such as RESULT_CANCELED, completes with null
                                    // data instead of an error.
                                    bundle.getCallBack().onDone(null);
                                }
                            }
                        }

                        // Failures here are printed and reported to the bundle callback.
                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            if (bundle.getCallBack() != null) {
                                bundle.getCallBack().onError(new Error(e));
                            }
                        }
                    });

        }
    }
}
