/*
 * Plugs the login feature into the SDK module system. createModule hands out a fresh callback
 * object whose init picks test or production URLs and registers three link handlers with
 * LinkRouter. One handler exposes UserInfoCache's shared token-refresh observable. The other two
 * open the login screen, either by dispatching a Neutron route bound to the calling Activity or,
 * when there is no Activity, through LrTranseMiddlewareActivity. The remaining lifecycle callbacks
 * only write debug logs.
 */
package com.lanrovan.android.loginregistersdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanrovan.android.loginregistersdk.activity.LrTranseMiddlewareActivity;
import com.lanrovan.android.neutron.NeutronRouter;
import com.lanrovan.android.neutron.bundle.BundleFactory;
import com.lanrovan.android.neutron.bundle.NeutronBundle;
import com.lanrovan.lib.common.sdk.AppInfoProvider;
import com.lanrovan.lib.common.sdk.TokenErrorHandler;
import com.lanrovan.lib.common.sdk.ModuleFactory;
import com.lanrovan.lib.common.sdk.SdkModule;
import com.lanrovan.lib.link.LinkProcessor;
import com.lanrovan.lib.link.LinkRouter;
import com.lanrovan.lib.link.result.ObservableResult;
import com.lanrovan.lib.link.result.Outcome;
import com.lanrovan.lib.link.result.SingletonResult;

public class LoginModule implements ModuleFactory {

    public static final String TAG = LoginModule.class.getName();

    @Override
    public SdkModule createModule() {
        // Each call returns a new instance, and because it is an inner class each instance holds a
        // reference to this factory.
        return new LoginModuleCallbacks();
    }

    private class LoginModuleCallbacks implements SdkModule {


        @Override
        public void init(Application app, AppInfoProvider hostInfoExtractor, TokenErrorHandler hostInfoUpdater) {
            // These overwrite LoginUrls' production defaults when isTestMode() is true, and both
            // URLs are switched together. Code that copied the old values earlier keeps them.
            LoginUrls.baseUrl = hostInfoExtractor.isTestMode() ? "http://user.cloud.example" : "https://user.service.example";
            LoginUrls.captchaUrl = hostInfoExtractor.isTestMode() ? "http://smsweb.test.internal.example/v1/kaptcha/new?" : "https://www.service.example/validate/v1/kaptcha/new?";

            LinkRouter.register(new LinkProcessor() {
                @Override
                public Outcome handle(Context context, String url, Object info) {
                    // Every call returns the same observable, so concurrent callers share one
                    // token refresh and calls within 10 seconds reuse its result, as UserInfoCache
                    // decides.
                    return new ObservableResult(UserInfoCache.getInstance().getObservable());
                }
            }, "refreshToken", "get");

            LinkRouter.register(new LinkProcessor() {
                @Override
                public Outcome handle(Context context, String url, Object info) {
                    if (context instanceof Activity) {
                        // An Activity context is attached to the bundle so the router can start
                        // the login page from it.
                        NeutronBundle bundle = BundleFactory.getInstance().createBundle("nt://sdk-user/login");
                        bundle.setActivity((Activity)context);
                        NeutronRouter.getInstance().dispatch2(bundle);
                    } else {
                        Intent intent = new Intent(context, LrTranseMiddlewareActivity.class);
                        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from
                        // a non-Activity context such as the Application.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    // Returns at once; the result does not wait for the login screen to finish.
                    return new SingletonResult();
                }
            },"login","lanrovan");

            // Same behaviour as the login handler above, registered under "re-login".
            LinkRouter.register(new LinkProcessor() {
                @Override
                public Outcome handle(Context context, String url, Object info) {
                    if (context instanceof Activity) {
                        NeutronBundle bundle = BundleFactory.getInstance().createBundle("nt://sdk-user/login");
                        bundle.setActivity((Activity)context);
                        NeutronRouter.getInstance().dispatch2(bundle);
                    } else {
                        Intent intent = new Intent(context, LrTranseMiddlewareActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    return new SingletonResult();
                }
            },"re-login","lanrovan");

        }

        @Override
        public void start(Application app) {
            // start and the foreground and background callbacks do nothing but log.
            Log.d(TAG, "onPostStart");
        }


        @Override
        public void onForeground() {
            Log.d(TAG, "onUserLogon");
        }

        @Override
        public void onBackground() {
            Log.d(TAG, "onUserLogout");
        }

    }

}
