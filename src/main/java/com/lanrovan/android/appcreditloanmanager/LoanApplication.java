/*
 * Application entry point that, only in the app's main process, stores itself as the shared
 * instance and starts SDKs, image loading and activation. It also routes every http and https link
 * to LoanH5Activity. MultiDex is installed in attachBaseContext, which runs before onCreate, so
 * secondary dex classes are loadable once initialization begins. initSdks follows a fixed order:
 * log and console flags, SdkManager and SdkRegistry, routing, monitoring, media, module factories,
 * share and login auth, event tracking, JS bridge handlers, payment and push.
 */
package com.lanrovan.android.appcreditloanmanager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.android.wacai.webview.WebViewModule;
import com.jalvotra.multimediamanager.MultimediaRepository;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.lanrovan.android.SDKManager.core.SdkRegistry;
import com.lanrovan.android.appcreditloanmanager.activity.LoanH5Activity;
import com.lanrovan.android.appcreditloanmanager.util.ActivationManager;
import com.lanrovan.android.appcreditloanmanager.util.AppContext;
import com.lanrovan.android.appcreditloanmanager.util.EventTracker;
import com.lanrovan.android.appcreditloanmanager.sdk.LoanLoginProvider;
import com.lanrovan.android.appcreditloanmanager.sdk.LoanJsBridgeRegistrar;
import com.lanrovan.android.appcreditloanmanager.sdk.RefreshTokenHandler;
import com.lanrovan.android.appcreditloanmanager.sdk.messagecenter.MessageCenterInitializer;
import com.lanrovan.android.appcreditloanmanager.sdk.push.LoanPushInitializer;
import com.lanrovan.android.appcreditloanmanager.sdk.share.ShareAuthInfo;
import com.lanrovan.android.console.ConsoleRegistry;
import com.lanrovan.android.loginregistersdk.LoginModule;
import com.lanrovan.android.loginregistersdk.LoginSdk;
import com.lanrovan.android.monitorsdk.config.MonitorConfig;
import com.lanrovan.android.monitorsdk.MonitorManager;
import com.lanrovan.android.neutron.NeutronRouter;
import com.lanrovan.android.neutronbridge.NeutronBridgePlugin;
import com.lanrovan.android.pushsdk.PushLibraryModule;
import com.lanrovan.android.sdkpay.middleware.alipay.PaySDK;
import com.lanrovan.lib.common.log.Logger;
import com.lanrovan.lib.common.sdk.ModuleFactory;
import com.lanrovan.lib.common.sdk.SdkManager;
import com.lanrovan.lib.link.LinkProcessor;
import com.lanrovan.lib.link.LinkRouter;
import com.lanrovan.lib.link.result.Outcome;
import com.lanrovan.lib.link.result.SingletonResult;
import com.soltabex.share.AuthType;
import com.soltabex.share.ShareController;
import com.soltabex.share.pay.data.RePaymentAuthInfo;
import com.soltabex.share.util.AuthInfoRegister;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class LoanApplication extends Application {

    /**
     * Set only in the main process; in any other process getInstance returns null.
     */
    private static LoanApplication instance;

    private long startTime;

    public static LoanApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Any other process, or one whose name cannot be read, skips all setup.
        if (isMainProcess()) {
            instance = this;
            AppContext.setApplication(this);
            initSdks();
            initFresco();
            ActivationManager.activate();
            // The URL is passed to the activity as the from_url extra.
            LinkRouter.register(new LinkProcessor() {
                @Override
                public Outcome handle(Context context, String url, Object args) {
                    Intent intent = new Intent(context, LoanH5Activity.class);
                    intent.putExtra("from_url", url);
                    context.startActivity(intent);
                    return new SingletonResult();
                }
            }, null, "http", "https");
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    private void initSdks() {

        // Captured before any SDK starts and given to the monitor config as its start time.
        startTime = System.currentTimeMillis();
        Logger.enabled = AppContext.isDebugBuild();
        // Set before the SDKs start, so the debug console gets their items (the route table first).
        ConsoleRegistry.debugEnabled = AppContext.isDebugBuild();
        // SdkManager comes first, with the login provider and token-refresh handler, because
        // loadSdks and the request headers built in CcmBaseRequest read from it.
        SdkManager.getInstance().init(this, new LoanLoginProvider(), new RefreshTokenHandler());
        SdkRegistry.getInstance().init(this, null, null);
        // 消息中心
        SdkRegistry.getInstance().register("MessageCenterSDK", new MessageCenterInitializer(), false);

        // Neutron路由
        NeutronRouter.getInstance().init();

        MonitorManager.init(this, new MonitorConfig.Builder()
                .setEnabled(true)
                .setDebug(true)
                .setStartTime(startTime)
                .build());

        MultimediaRepository.init(this);

        // Module factories are handed over as classes and loaded together by SdkManager.
        List<Class<? extends ModuleFactory>> factoryList = new ArrayList<>();
        factoryList.add(NeutronBridgePlugin.class);
        factoryList.add(WebViewModule.class);
        factoryList.add(LoginModule.class);
        factoryList.add(PushLibraryModule.class);
        SdkManager.getInstance().loadSdks(factoryList);

        registerShareAuth();

        initSensorData();


        LoanJsBridgeRegistrar.registerJsHandlers();

        // 支付宝
        PaySDK.init();
        // Payment reuses the app id and secret that sharing uses, taken from ShareAuthInfo.
        PaySDK.setWxAppId(ShareAuthInfo.WECHAT_APP_ID);
        PaySDK.setWxAppSecret(ShareAuthInfo.WECHAT_APP_SECRET);

        //推送服务
        LoanPushInitializer.initPush();
    }

    /**
     * Debug builds send events to the staging endpoint with debug mode on; release builds use the
     * production endpoint.
     */
    private void initSensorData() {
        String url;
        if (AppContext.isDebugBuild()) {
            url = "http://sensordata.staging.example/sensor/sa?project=xdcr";
        } else {
            url = "http://sensordata.example/segmentation/?project=xdcr";
        }
        EventTracker.init(getPackageName(), url, AppContext.isDebugBuild());
    }

    /**
     * 注册分享与登录的授权信息
     */
    private void registerShareAuth() {
        // Two share channel types go into AuthInfoRegister, whose map is then given to
        // ShareController with a factory for repayment auth info. LoginSdk receives its own
        // entries for three login channels.
        AuthInfoRegister.getInstance().register(AuthType.TYPE_WEIXIN, new ShareAuthInfo(AuthType.TYPE_WEIXIN));
        AuthInfoRegister.getInstance().register(AuthType.TYPE_WEIXIN_CIRCLE, new ShareAuthInfo(AuthType.TYPE_WEIXIN_CIRCLE));
        ShareController.init(this, () -> new RePaymentAuthInfo(ShareAuthInfo.WECHAT_APP_ID,
                ShareAuthInfo.WECHAT_APP_SECRET), AuthInfoRegister.getInstance().authInfoHashMap);
        LoginSdk.getInstance().putAuthInfo(new ShareAuthInfo(AuthType.TYPE_QQ));
        LoginSdk.getInstance().putAuthInfo(new ShareAuthInfo(AuthType.TYPE_WEIXIN));
        LoginSdk.getInstance().putAuthInfo(new ShareAuthInfo(AuthType.TYPE_SINA_WEIBO));
    }

    private void initFresco() {
        Fresco.initialize(this);
    }

    /**
     * An empty or null process name counts as not the main process.
     */
    private boolean isMainProcess() {
        String processName = readProcessName();
        if (TextUtils.isEmpty(processName)) {
            return false;
        }
        return getPackageName().equals(processName);
    }

    private String readProcessName() {
        // On API 28 and later the platform returns the process name directly; older versions read
        // /proc/<pid>/cmdline.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        String processName = null;
        try {
            File pid = new File("/proc/" + android.os.Process.myPid() + "/cmdline");
            BufferedReader r = new BufferedReader(new FileReader(pid));

            processName = r.readLine();
            // cmdline ends the name with NUL characters, and trim strips them because it removes
            // every character at or below a space.
            processName = processName.trim();
            r.close();
        } catch (Exception e) {
            e.printStackTrace();
            processName = null;
        }
        return processName;
    }
}
