/*
 * Entry point for triggering a jump from a URL plus optional JSON arguments. invoke builds a
 * UrlBundle through BundleFactory, sets its activity, JSON and callback, then hands it to
 * NeutronRouter.dispatch and returns that result. The caller's BridgeCallback is adapted to
 * NeutronCallBack, and UrlBundle then wraps it in CallBackWrapper, so results and errors pass
 * through both layers before they reach it.
 */
package com.lanrovan.android.neutronbridge;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.lanrovan.android.neutron.NeutronRouter;
import com.lanrovan.android.neutron.bundle.BundleFactory;
import com.lanrovan.android.neutron.bundle.NeutronBundle;
import com.lanrovan.android.neutron.bundle.NeutronCallBack;
import com.lanrovan.android.querystring.QueryStringParser;

import org.json.JSONObject;

/**
 * 统跳桥实现功能区，提供各种统跳逻辑
 *
 */
public class NeutronBridge {

    /**
     * 传递url跳转
     * @param url 统跳URL
     * @param jsonContent 参数部分，为空时使用URL的query
     * @param activity nullable
     * @param iBridgeCallback nullable
     */
    public static boolean invoke(String url, String jsonContent, Activity activity, BridgeCallback iBridgeCallback) {
        // The adapter is created even for a null callback, and its null checks cover that case.
        NeutronBundle baseBundle = buildBundle(url, jsonContent, activity, new BridgeCallbackAdapter(iBridgeCallback));
        return NeutronRouter.getInstance().dispatch(baseBundle);
    }

    private static NeutronBundle buildBundle(String url, String jsonContent, Activity activity, NeutronCallBack callBack) {
        NeutronBundle bundle = BundleFactory.getInstance().createBundle(url);
        bundle.setActivity(activity);

        // With no JSON given, the query is parsed again by QueryStringParser, and that replaces
        // the JSON UrlBundle built from the same query.
        if (TextUtils.isEmpty(jsonContent)) {
            Uri uri = bundle.getUri();
            JSONObject qsJsonObject = QueryStringParser.parse(uri.getQuery());
            bundle.setJson(qsJsonObject.toString());
        } else {
            bundle.setJson(jsonContent);
        }

        // The callback is set last, after the JSON, and UrlBundle wraps it here in
        // CallBackWrapper.
        bundle.setCallBack(callBack);
        return bundle;
    }

    /**
     * Maps onDone to onSuccess and forwards onError unchanged, skipping both when no callback was
     * given.
     */
    private static class BridgeCallbackAdapter implements NeutronCallBack {

        private BridgeCallback callback;

        public BridgeCallbackAdapter(BridgeCallback neutronCallBack) {
            this.callback = neutronCallBack;
        }

        @Override
        public void onDone(Object o) {
            if (callback != null)
                callback.onSuccess(o);
        }

        @Override
        public void onError(Error error) {
            if (callback != null)
                callback.onError(error);
        }
    }
}
