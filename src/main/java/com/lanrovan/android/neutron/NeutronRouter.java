/*
 * Opens URL-style route sources: each one is built into a bundle, rewritten by the configured
 * rules and checked for parse errors. It is then handed either to a callback registered for its
 * route type or to a proxy found through ProxyRegistry. A proxy may return an Intent, which is
 * started, with the result passed back through the bundle's callback. init schedules periodic
 * config downloads, which NeutronConfigManager loads. Every lookup reads the config active at call
 * time, so a config update changes the routing of later calls.
 */
package com.lanrovan.android.neutron;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.jalvotra.point.Point;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanrovan.android.configsdk.ConfigSDK;
import com.lanrovan.android.configsdk.ScheduleConfig;
import com.lanrovan.android.configsdk.vo.CacheData;
import com.lanrovan.android.console.ConsoleRegistry;
import com.lanrovan.android.console.info.ConsoleText;
import com.lanrovan.android.console.info.InfoRegistry;
import com.lanrovan.android.neutron.bundle.BundleFactory;
import com.lanrovan.android.neutron.bundle.CallBackWrapper;
import com.lanrovan.android.neutron.bundle.ErrorCode;
import com.lanrovan.android.neutron.bundle.NeutronBundle;
import com.lanrovan.android.neutron.bundle.NeutronCallBack;
import com.lanrovan.android.neutron.bundle.NeutronError;
import com.lanrovan.android.neutron.exception.NeutronException;
import com.lanrovan.android.neutron.report.ErrorReporter;
import com.lanrovan.android.neutron.vo.NeutronConfig;
import com.lanrovan.android.neutron.vo.RewriteConfig;
import com.lanrovan.android.neutron.vo.RouterConfig;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Subscriber;
import rx.functions.Action1;

import rx_activity_result.Result;
import rx_activity_result.RxActivityResult;

public class NeutronRouter {

    private static NeutronRouter instance = new NeutronRouter();
    /**
     * Non-null once init has run; it guards init from scheduling the download task twice.
     */
    private ScheduleConfig configManager;
    /**
     * Handlers keyed by route type; dispatch consults these before any proxy.
     */
    private Map<String, NeutronCallback> callbacks = new HashMap<>();
    private Map<String, NeutronListener> listeners = new HashMap<>();

    public static NeutronRouter getInstance() {
        return instance;
    }

    private NeutronRouter() {
    }

    public void init() {
        if (configManager == null) {
            configManager = new ScheduleConfig();
            // Runs for each config the scheduled task delivers: loads it as the active config and
            // refreshes the debug console view.
            configManager.listener = new Action1() {
                @Override
                public void call(Object o) {
                    applyData((String) o);
                }

                public void applyData(String data) {
                    Log.d("路由生效", "Router data : " + data);
                    NeutronConfigManager.getInstance().loadConfig(data);
                    logConsole();
                }

            };
            // Task settings: project name "Neutron" matches the cache key NeutronConfigManager
            // reads, and the task is scheduled to trigger on foreground.
            configManager.delay = 30;
            configManager.projectName = "Neutron";
            configManager.tag = "https://config.example/client/tongtiao/api/router_and_rewrite";
            configManager.type = ScheduleConfig.TriggerType.FOREGROUND;

            ConfigSDK.scheduleTask(configManager);
            // Logs once at init so the console shows the default or already cached table before
            // any download arrives.
            logConsole();
        }
    }

    public void open(String source) {
        open(source, (String) null);
    }

    public void open(String source, String input) {
        open(source, input, null);
    }

    public void open(String source, String input, NeutronCallBack listener) {
        open(null, source, input, 0, listener);
    }

    /**
     * Public overloads reach here with no activity and request code 0, so the result of a proxy
     * Intent goes through the Rx path, not startActivityForResult. Only non-null input JSON is set
     * on the bundle.
     */
    private void open(Activity from, String source, String input, int requestCode, NeutronCallBack listener) {
        NeutronBundle bundle = BundleFactory.getInstance().createBundle(source);
        bundle.setActivity(from);
        if (input != null) {
            bundle.setJson(input);
        }
        bundle.putRequestCode(requestCode);
        bundle.setCallBack(listener);
        dispatch2(bundle);
    }


    /**
     * 生效
     */
    public boolean dispatch(NeutronBundle bundle) {
        // Rewriting happens first, so the parse check, the type lookup and the proxy lookup all
        // use the rewritten URL.
        bundle = rewrite(bundle);
        if (isParseFailed(bundle)) {
            notifyError(bundle);
            return false;
        }
        logInvoking(bundle);

        // Route type comes from the active config's table for the base URL; a registered callback
        // for that type takes the bundle and no proxy is consulted.
        NeutronCallback callback = callbacks.get(getRouterType(bundle));
        if (callback != null) {
            callback.onInvoke(bundle);
        }else {
            NeutronProxy proxy = null;
            try {
                proxy = ProxyRegistry.getInstance().getProxy(bundle.getBaseUrl());
            } catch (NeutronException e) {
                e.printStackTrace();
                // A missing proxy is reported to the caller's callback and to ErrorReporter, then
                // dispatch returns false below.
                if (bundle.getCallBack() != null) {
                    ((CallBackWrapper)bundle.getCallBack()).dispatchError(e.toError());
                }
                new ErrorReporter()
                        .withErrorCode(ErrorCode.TARGET_NOT_IMPLEMENT)
                        .withBundle(bundle)
                        .report();
            }
            if (proxy == null) {
                return false;
            }
            // Only an Intent result is started; any other result still lets dispatch return true.
            Object finalClass = proxy.execute(bundle);
            if (finalClass != null && finalClass instanceof Intent) {
                clearHostCache(bundle);
                // Request code is read back from the bundle params, with "0" when absent; a
                // non-numeric value throws NumberFormatException. Non-zero uses the bundle's
                // activity directly, and its result is not routed to the callback.
                int requestCode = Integer.valueOf(bundle.getParams().getOrDefault("requestCode",String.valueOf(0)));
                if(0 != requestCode) {
                    startForResult(bundle.getActivity(), (Intent) finalClass, requestCode);
                }else {
                    startForResult(bundle, (Intent) finalClass);
                }

            }
        }

        return true;
    }

    /**
     * 把新的host通知给ConfigSDK
     *
     * @param bundle 此次传递的bundle
     */
    private void clearHostCache(NeutronBundle bundle) {
        // Passes the host of the bundle URI to ConfigSDK before the target is started.
        String newHost = bundle.getUri().getHost();
        ConfigSDK.updateCurrentSdk(newHost);
    }

    /**
     * 获取路由类型
     *
     * @param bundle 路由数据
     * @return 类型
     */
    private String getRouterType(NeutronBundle bundle) {
        RouterConfig config = NeutronConfigManager.getInstance().getConfig().getRouter();
        return config.getType(bundle.getBaseUrl());
    }

    /**
     * 处理跳转返回
     */
    private void startForResult(final NeutronBundle bundle, Intent finalClass) {
           // Rx wrapper that starts the Intent and delivers its result to the subscriber below,
           // where it is mapped onto the bundle's callback.
           RxActivityResult.on(bundle.getActivity())
                    .startIntent(finalClass)
                    .subscribe(new Subscriber<Result<Activity>>() {
                        @Override
                        public void onCompleted() {}

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            if (bundle.getCallBack() != null) {
                                bundle.getCallBack().onError(new Error(e));
                            }
                        }

                        @Override
                        public void onNext(Result<Activity> activityResult) {
                            handleResult(activityResult);
                        }

                        public void handleResult(Result<Activity> activityResult) {
                            if (bundle.getCallBack() != null) {
                                // RESULT_OK delivers the result extras, or null when no data
                                // Intent came back; -100 is an error carrying NB_CODE (default 0)
                                // and NB_MESSAGE; any other result code, such as a cancel, calls
                                // nothing.
                                if (activityResult.resultCode() == Activity.RESULT_OK) {
                                    Intent intent = activityResult.data();
                                    if (intent == null) {
                                        bundle.getCallBack().onDone(null);
                                    } else {
                                        bundle.getCallBack().onDone(intent.getExtras());
                                    }

                                } else if (activityResult.resultCode() == -100) {
                                    Intent intent = activityResult.data();
                                    android.os.Bundle args = intent.getExtras();
                                    int errorCode = args.getInt("NB_CODE", 0);
                                    String errorMessage = args.getString("NB_MESSAGE");
                                    bundle.getCallBack().onError(new NeutronError(errorCode, errorMessage));
                                }
                            }
                        }
                    });
    }

    /**
     * Public entry for an already built bundle; the boolean result of dispatch is dropped.
     */
    public void dispatch2(NeutronBundle bundle) {
        dispatch(bundle);
    }

    /**
     * 重写URL
     *
     * @param bundle 原bundle
     * @return 重写后的bundle
     */
    private NeutronBundle rewrite(NeutronBundle bundle) {
        RewriteConfig config = NeutronConfigManager.getInstance().getConfig().getRewrite();
        return config.rewrite(bundle);
    }

    /**
     * 注册回调
     *
     * @param type     类型
     * @param callBack 回调
     */
    public void registerCallback(String type, NeutronCallback callBack) {
        // One callback per type; registering the same type again replaces the previous one.
        callbacks.put(type, callBack);
    }

    /**
     * 注册监听
     *
     * @param type     类型
     * @param callback 回调
     */
    public void registerListener(String type, NeutronListener callback) {
        listeners.put(type, callback);
    }

    /**
     * 获取目标代码
     */
    public String getTargetCode(String source) {
        return NeutronConfigManager.getInstance().getConfig().getRouter().getTargetCode(source);
    }

    /**
     * 跳转
     */
    private void startForResult(final Activity from, Intent intent, int requestCode) {
        // With no source activity nothing is started.
        if (from != null) {
            from.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 是否有路由
     */
    public boolean hasTarget(String source) {
        // Applies the same rewrite as dispatch, so the answer matches what a real open would find;
        // true only if the rewritten base URL has a target code.
        RouterConfig config = NeutronConfigManager.getInstance().getConfig().getRouter();
        NeutronBundle bundle = BundleFactory.getInstance().createBundle(source);
        bundle = rewrite(bundle);
        return config.getTargetCode(bundle.getBaseUrl()) != null;
    }

    /**
     * 打印当前路由配置表
     */
    private void logConsole() {
        // Skipped unless console debugging is enabled. Otherwise it publishes the active table,
        // labelled default or delivered depending on whether a cached config exists, the asset
        // table, and every cached download.
        if (ConsoleRegistry.debugEnabled) {
            List<CacheData> cacheList = ConfigSDK.getCacheList("Neutron");
            InfoRegistry infoRegistry = new InfoRegistry("Neutron");

            Gson gson = new GsonBuilder().create();
            ConsoleText routerInfo = new ConsoleText("生效路由表-" + (NeutronConfigManager.getInstance().cachedConfig == null ? "默认" : "下发"));
            routerInfo.setContent(gson.toJson(NeutronConfigManager.getInstance().getConfig()));

            ConsoleText defaultInfo = new ConsoleText("默认路由表");
            defaultInfo.setContent(gson.toJson(NeutronConfigManager.getInstance().getDefaultConfig()));

            InfoRegistry cachedInfo = new InfoRegistry("下发目录");
            if (cacheList != null) {
                for (CacheData cache : cacheList) {
                    ConsoleText cacheInfo = new ConsoleText(cache.getFileName());
                    // Each cached file is parsed again on its own, so a file that fails to parse
                    // is shown as a null config, not skipped.
                    NeutronConfig config = NeutronConfigManager.getInstance().parseConfig(cache.getData());
                    cacheInfo.setContent(gson.toJson(config));
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    cacheInfo.setDescription("下发时间：" + sdf.format(cache.getLastModified()));
                    cachedInfo.register(cacheInfo);
                }
            }

            infoRegistry.register(routerInfo);
            infoRegistry.register(defaultInfo);
            infoRegistry.register(cachedInfo);

            ConsoleRegistry.getInstance().register(infoRegistry);
        }
    }

    private void logInvoking(NeutronBundle bundle) {
        RouterConfig routerConfig = NeutronConfigManager.getInstance().getConfig().getRouter();
        // Analytics properties for this call: full URL, base URL, its target code, route type and
        // parameter JSON, sent as event "NeutronInvoking".
        String url = bundle.getUri().toString();
        String targetCode = routerConfig.getTargetCode(bundle.getBaseUrl());
        String type = routerConfig.getType(bundle.getBaseUrl());
        Map<String, String> properties = new HashMap<>();
        properties.put("url", url);
        properties.put("source", bundle.getBaseUrl());
        properties.put("target", targetCode);
        properties.put("type", type);
        properties.put("parameters", bundle.getParams().getJson());

        Point.logEvent("NeutronInvoking", properties);
    }

    private void notifyError(NeutronBundle bundle) {
        NeutronError error = buildError(bundle);
        if (bundle.getCallBack() != null) {
            ((CallBackWrapper)bundle.getCallBack()).dispatchError(error);
        }
    }

    private NeutronError buildError(NeutronBundle bundle) {
        NeutronError error;
        // Only URL_ERROR maps to that code; every other non-OK parse result is reported as a
        // parameter error.
        if (bundle.getParseResult() == NeutronBundle.ParseResult.URL_ERROR) {
            error = new NeutronError(ErrorCode.URL_ERROR.getCode(), ErrorCode.URL_ERROR.getMessage());
            new ErrorReporter().withErrorCode(ErrorCode.URL_ERROR)
                    .withBundle(bundle)
                    .report();
        } else {
            error = new NeutronError(ErrorCode.URL_PARAMETER_ERROR.getCode(), ErrorCode.URL_PARAMETER_ERROR.getMessage());
            new ErrorReporter().withErrorCode(ErrorCode.URL_PARAMETER_ERROR)
                    .withBundle(bundle)
                    .report();
        }
        return error;
    }

    private boolean isParseFailed(NeutronBundle bundle) {
        return bundle.getParseResult() != NeutronBundle.ParseResult.PARSE_OK;
    }
}
