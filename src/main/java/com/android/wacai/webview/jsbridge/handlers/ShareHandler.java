/*
 * Turns a bridge share request into a Neutron route call and reports the outcome back to the page
 * as JSON. Both handle and share lead to doShare, which takes title, url, image and description
 * from ShareDataFactory and works out the channel list. It then dispatches a bundle that carries
 * this JSON, the host activity and a callback from createShareCallback. That callback answers the
 * page with status, channel and, on failure, a reason, and subclasses can override
 * createShareCallback to change the reply.
 */
package com.android.wacai.webview.jsbridge.handlers;

import com.android.wacai.webview.WebViewContext;
import com.android.lanrovan.webview.jsbridge2.JsApiHandler;
import com.android.lanrovan.webview.jsbridge2.JsCallback;
import com.android.lanrovan.webview.util.ShareDataFactory;
import com.lanrovan.android.neutron.NeutronRouter;
import com.lanrovan.android.neutron.bundle.BundleFactory;
import com.lanrovan.android.neutron.bundle.NeutronBundle;
import com.lanrovan.android.neutron.bundle.NeutronCallBack;
import com.soltabex.share.ShareData;
import com.soltabex.share.model.NeutronShareResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareHandler implements JsApiHandler {
    @Override
    public void handle(WebViewContext webViewContext, JSONObject actionData, JsCallback jsCallback) {
        share(webViewContext, actionData, jsCallback);
    }

    public void share(WebViewContext webViewContext, JSONObject actionData, JsCallback jsCallback) {
        doShare(webViewContext, actionData, jsCallback);
    }

    private void doShare(WebViewContext webViewContext, JSONObject actionData, JsCallback jsCallback) {
        NeutronBundle bundle = BundleFactory.getInstance().createBundle("nt://sdk-share/unify-share");
        ShareData shareData = ShareDataFactory.buildShareData(actionData, webViewContext);
        JSONObject json = new JSONObject();
        try {
            json.put("title", shareData.getTitle());
            json.put("url", shareData.getUrl());
            json.put("image", shareData.getImagePath());
            json.put("description", shareData.getDescription());
            // A single "channel" wins over "channelList": {"channel":2,"channelList":[1,3]} sends
            // channels [2]. Because -1 marks absence, an explicit -1 falls through to the list.
            int singleChannel = actionData.optInt("channel", -1);
            if (singleChannel != -1) {
                JSONArray array = new JSONArray();
                array.put(singleChannel);
                json.put("channels", array);
            } else {
                JSONArray jsonArray = actionData.optJSONArray("channelList");
                JSONArray channelList = new JSONArray();
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Entries that are negative or not numbers are dropped, so [1,"x",-2,4]
                        // gives [1,4]; a missing or empty list still sends an empty channels
                        // array.
                        int channel = jsonArray.optInt(i, -1);
                        if (channel >= 0) {
                            channelList.put(channel);
                        }
                    }
                }
                json.put("channels", channelList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bundle.setJson(json.toString());
        bundle.setActivity(webViewContext.getHost().getActivity());
        bundle.setCallBack(createShareCallback(jsCallback));
        NeutronRouter.getInstance().dispatch2(bundle);
    }

    protected NeutronCallBack createShareCallback(JsCallback jsCallback) {
        return new NeutronCallBack() {
            @Override
            public void onDone(Object data) {
                // Expects the route to deliver a NeutronShareResult; any other type fails the
                // cast.
                handleResult((NeutronShareResult) data);
            }

            public void handleResult(NeutronShareResult result) {
                JSONObject shareResult = new JSONObject();
                try {
                    // Status is compared case-insensitively, so "SUCCESS" also counts as success;
                    // any other status, including null, is reported as a cancel.
                    boolean success = "success".equalsIgnoreCase(result.getStatus());
                    // The channel is reported only on success; a failure always reports -1.
                    int channel = success ? result.getChannel() : -1;
                    shareResult.put("status", success);
                    shareResult.put("channel", channel);
                    if (!success) {
                        shareResult.put("reason", "cancel");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsCallback.respond(shareResult.toString());
            }

            @Override
            public void onError(Error neutronError) {
                // An error reply matches a cancelled one except for reason "error", so the page
                // can tell the two apart: {"channel":-1,"status":false,"reason":"error"}.
                JSONObject shareResult = new JSONObject();
                try {
                    shareResult.put("channel", -1);
                    shareResult.put("status", false);
                    shareResult.put("reason", "error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsCallback.respond(shareResult.toString());
            }
        };
    }
}
