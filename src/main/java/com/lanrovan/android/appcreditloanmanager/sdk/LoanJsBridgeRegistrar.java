/*
 * Wires the app's web-view extensions into the shared web-view library. It adds one error
 * middleware and registers four JavaScript bridge handlers under the names page scripts call.
 */
package com.lanrovan.android.appcreditloanmanager.sdk;

import com.android.wacai.webview.jsbridge.handlers.JsHandlerRegistry;
import com.android.wacai.webview.middleware2.MiddlewareManager;
import com.lanrovan.android.appcreditloanmanager.upload.ImagePickHandler;
import com.lanrovan.android.appcreditloanmanager.sdk.interceptor.HuodongHelperInterceptor;
import com.lanrovan.android.appcreditloanmanager.sdk.jshandler.ClipboardCopyHandler;
import com.lanrovan.android.appcreditloanmanager.sdk.jshandler.NeutronOpenHandler;
import com.lanrovan.android.appcreditloanmanager.sdk.jshandler.SetGradientColorHandler;

public class LoanJsBridgeRegistrar {
    /**
     * Must run during setup, before any page calls these bridge names. Each string is the method
     * name a page script uses to reach the handler paired with it.
     */
    public static void registerJsHandlers() {
        MiddlewareManager.getInstance().addMiddleware(new HuodongHelperInterceptor());
        JsHandlerRegistry.register("nativeTakePhoto", new ImagePickHandler());
        JsHandlerRegistry.register("clipboard", new ClipboardCopyHandler());
        JsHandlerRegistry.register("setGradientColor", new SetGradientColorHandler());
        JsHandlerRegistry.register("dianshi_app_nt", new NeutronOpenHandler());
    }
}
