package com.lanrovan.android.appcreditloanmanager.sdk.jshandler;

import android.content.Intent;
import android.os.Bundle;

import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.jsapi.JsApiHandler;
import com.android.wacai.webview.jsapi.JsCallback;
import com.android.wacai.webview.util.BundleUtil;
import com.lanrovan.android.neutron.bundle.BundleFactory;
import com.lanrovan.android.neutron.bundle.NeutronBundle;
import com.lanrovan.android.neutron.bundle.NeutronCallBack;
import com.lanrovan.android.neutron.bundle.NeutronError;
import com.lanrovan.android.neutron.NeutronRouter;

import org.json.JSONObject;

public class NeutronOpenHandler implements JsApiHandler {
    @Override
    public void handle(WebViewContext ctx, JSONObject obj, JsCallback jsResponseCallback) {
        String src = obj.optString("src");
        String params = obj.optString("params");
        NeutronBundle bundle = BundleFactory.getInstance().createBundle(src);
        bundle.setActivity(ctx.getHost().getActivity());
        bundle.setJson(params);
        bundle.setCallBack(createNeutronCallback(jsResponseCallback));
        NeutronRouter.getInstance().dispatch(bundle);
    }

    private NeutronCallBack createNeutronCallback(final JsCallback jsResponseCallback) {
        return new NeutronCallBack() {
            @Override
            public void onDone(Object o) {
                if (o != null) {
                    if (o instanceof String) {
                        jsResponseCallback.respond((String) o);
                    } else if (o instanceof Intent) {
                        Bundle bundle = ((Intent) o).getExtras();
                        String json = BundleUtil.toJson(bundle);
                        jsResponseCallback.respond(json);
                    } else if (o instanceof Bundle) {
                        String json = BundleUtil.toJson((Bundle) o);
                        jsResponseCallback.respond(json);
                    } else {
                        jsResponseCallback.respond(new com.b.a.f().a(o));
                    }
                } else {
                    jsResponseCallback.respond("{}");
                }
            }

            @Override
            public void onError(Error error) {
                if (error instanceof NeutronError) {
                    jsResponseCallback.respond(((NeutronError) error).getCode(), error.getMessage());
                } else {
                    jsResponseCallback.fail(error.getMessage());
                }
            }
        };
    }
}
