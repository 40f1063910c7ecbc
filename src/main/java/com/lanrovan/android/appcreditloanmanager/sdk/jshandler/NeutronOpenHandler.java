/*
 * Bridge handler that forwards a page request to the Neutron router and relays the result back to
 * the page. The "src" field selects the bundle, and "params" is passed on as raw JSON. The
 * attached callback turns whatever the target returns into a string response or a failure.
 */
package com.lanrovan.android.appcreditloanmanager.sdk.jshandler;

import android.content.Intent;
import android.os.Bundle;

import com.android.wacai.webview.WebViewContext;
import com.android.lanrovan.webview.jsbridge2.JsApiHandler;
import com.android.lanrovan.webview.jsbridge2.JsCallback;
import com.android.lanrovan.webview.util.BundleUtils;
import com.google.gson.Gson;
import com.lanrovan.android.neutron.bundle.BundleFactory;
import com.lanrovan.android.neutron.bundle.NeutronBundle;
import com.lanrovan.android.neutron.bundle.NeutronCallBack;
import com.lanrovan.android.neutron.bundle.NeutronError;
import com.lanrovan.android.neutron.NeutronRouter;

import org.json.JSONObject;

public class NeutronOpenHandler implements JsApiHandler {
    @Override
    public void handle(WebViewContext ctx, JSONObject args, JsCallback jsResponseCallback) {
        // optString yields an empty string for a missing key, so a request without "src" still
        // reaches createBundle.
        String src = args.optString("src");
        String params = args.optString("params");
        NeutronBundle bundle = BundleFactory.getInstance().createBundle(src);
        bundle.setActivity(ctx.getHost().getActivity());
        bundle.setJson(params);
        bundle.setCallBack(createNeutronCallback(jsResponseCallback));
        NeutronRouter.getInstance().dispatch(bundle);
    }

    /**
     * onDone maps results to strings. Null becomes "{}" and a String is sent as is. An Intent's
     * extras or a Bundle are converted by BundleUtils.toJson. Any other object is serialized with
     * Gson, so an object with field code set to 1 becomes {"code":1}.
     */
    private NeutronCallBack createNeutronCallback(final JsCallback jsResponseCallback) {
        return new NeutronCallBack() {
            @Override
            public void onDone(Object o) {
                if (o != null) {
                    if (o instanceof String) {
                        jsResponseCallback.respond((String) o);
                    } else if (o instanceof Intent) {
                        Bundle bundle = ((Intent) o).getExtras();
                        String json = BundleUtils.toJson(bundle);
                        jsResponseCallback.respond(json);
                    } else if (o instanceof Bundle) {
                        String json = BundleUtils.toJson((Bundle) o);
                        jsResponseCallback.respond(json);
                    } else {
                        jsResponseCallback.respond(new Gson().toJson(o));
                    }
                } else {
                    jsResponseCallback.respond("{}");
                }
            }

            @Override
            public void onError(Error error) {
                // A NeutronError keeps its numeric code in the failure sent to the page. Other
                // errors send only their message.
                if (error instanceof NeutronError) {
                    jsResponseCallback.fail(((NeutronError) error).getCode(), error.getMessage());
                } else {
                    jsResponseCallback.fail(error.getMessage());
                }
            }
        };
    }
}
