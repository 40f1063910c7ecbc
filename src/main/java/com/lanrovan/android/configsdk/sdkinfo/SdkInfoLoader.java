/*
 * Singleton that assembles one SDKInfoManage from three single-item sources: the wax list from the
 * package.json asset, the SDK list read through SdkConfigReader, and device and app parameters. It
 * zips them together, keeps the first combined result in cachedInfo and replays that to later
 * subscribers without reloading. Failures while reading the wax or SDK lists become empty or
 * partial lists rather than errors. An error reaching the zip subscriber is reported to the
 * SdkManager updater and then passed to the caller.
 */
package com.lanrovan.android.configsdk.sdkinfo;

import android.app.Application;
import android.os.Build;

import com.lanrovan.android.configsdk.ConfigSDK;
import com.lanrovan.android.configsdk.vo.BaseParams;
import com.lanrovan.android.configsdk.vo.SDKInfoManage;
import com.lanrovan.android.configsdk.vo.SdkInfo;
import com.lanrovan.android.configsdk.vo.WaxInfo;
import com.lanrovan.android.console.ConsoleRegistry;
import com.lanrovan.android.console.info.ConsoleText;
import com.lanrovan.android.trinityconfig.EnvConfig;
import com.lanrovan.android.trinityconfig.storage.DeviceInfo;
import com.lanrovan.lib.common.device.FileUtils;
import com.lanrovan.lib.common.sdk.AppInfoProvider;
import com.lanrovan.lib.common.sdk.SdkManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func3;
import rx.schedulers.Schedulers;

public class SdkInfoLoader {

    /**
     * Null until the first load completes and never cleared afterward. Subscribers that arrive
     * before then each start their own load.
     */
    SDKInfoManage cachedInfo;

    private SdkInfoLoader() {
    }

    private static SdkInfoLoader instance = new SdkInfoLoader();

    public static SdkInfoLoader getInstance() {
        return instance;
    }

    public Observable<SDKInfoManage> loadSdkInfo() {
        return Observable.create(new Observable.OnSubscribe<SDKInfoManage>() {
            @Override
            public void call(final Subscriber<? super SDKInfoManage> subscriber) {
                // The cached path emits synchronously on the subscribing thread.
                if(cachedInfo != null) {
                    subscriber.onNext(cachedInfo);
                    subscriber.onCompleted();
                } else {
                    // zip waits for one item from each source. Each source emits exactly once, so
                    // exactly one SDKInfoManage is produced.
                    Observable.zip(loadWaxList(), loadSdkList(new SdkConfigReader()), buildParams(), new Func3<List<WaxInfo>, List<SdkInfo>, BaseParams, SDKInfoManage>() {
                        @Override
                        public SDKInfoManage call(List<WaxInfo> waxInfos, List<SdkInfo> sdkInfos, BaseParams baseParams) {
                            SDKInfoManage sim = new SDKInfoManage();
                            sim.waxList = waxInfos;
                            List<SdkInfo> modList = new ArrayList<>();
                            // modList keeps only SDKs whose name is not in the wax list. For
                            // example, wax [A] with SDKs [A, B] gives modList [B], while waxList
                            // stays [A].
                            for (SdkInfo sdkInfo : sdkInfos) {
                                boolean isWaxSDK = false;
                                for (WaxInfo waxInfo : waxInfos) {
                                    if (waxInfo.name.equals(sdkInfo.name)) {
                                        isWaxSDK = true;
                                        break;
                                    }
                                }
                                if (!isWaxSDK) {
                                    modList.add(sdkInfo);
                                }
                            }
                            sim.modList = modList;
                            sim.params = baseParams;
                            return sim;
                        }
                    }).subscribe(new Subscriber<SDKInfoManage>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors go to the updater and are passed on to the outer subscriber.
                            SdkManager.getInstance().getUpdater()
                                    .onException(e);
                            subscriber.onError(e);
                        }

                        @Override
                        public void onNext(SDKInfoManage sdkInfoManage) {
                            applySdkInfo(sdkInfoManage);
                        }

                        public void applySdkInfo(SDKInfoManage sdkInfoManage) {
                            // When the debug console is enabled, the whole combined object is
                            // published to it as JSON.
                            if (ConsoleRegistry.debugEnabled) {
                                ConsoleText textInfo = new ConsoleText("Params");
                                textInfo.setText(new com.google.gson.Gson().toJson(sdkInfoManage));
                                ConsoleRegistry.getInstance().register(textInfo);
                            }

                            // The result is cached before it is emitted, so a subscriber that
                            // loads again from onNext gets the cached copy.
                            cachedInfo = sdkInfoManage;
                            subscriber.onNext(cachedInfo);
                            subscriber.onCompleted();
                        }
                    });
                }
            }
        });
    }

    /**
     * Both subscription and delivery run on the Android main thread. Null MANUFACTURER or MODEL
     * values become empty strings, and the remaining fields are copied as returned.
     */
    private Observable<BaseParams> buildParams() {
        return Observable.create(new Observable.OnSubscribe<BaseParams>() {

            @Override
            public void call(Subscriber<? super BaseParams> subscriber) {
                BaseParams params = new BaseParams();
                Map<String, String> osInfo = DeviceInfo.getOsInfo();
                SdkManager sm = SdkManager.getInstance();
                AppInfoProvider appInfo = sm.getExtractor();
                params.deviceID = sm.getDeviceId();
                params.manufacturer = osInfo.get("MANUFACTURER") == null ? "" : osInfo.get("MANUFACTURER");
                params.model = osInfo.get("MODEL") == null ? "" : osInfo.get("MODEL");
                params.mc = sm.getMarketCode();
                params.os = "android";
                params.osVersion = String.valueOf(Build.VERSION.SDK_INT);
                params.token = appInfo.getToken();
                params.uid = appInfo.getUid();
                params.env = EnvConfig.getInstance().getEnvironmentName();
                // getWaxInfos parses the asset only on its first successful call, so the second
                // lookup reuses the stored object.
                params.baseCandleTaskID = ConfigSDK.getWaxInfos().getBaseCandleTaskID();
                params.candleTaskID = ConfigSDK.getWaxInfos().getCandleTaskID();
                subscriber.onNext(params);
                subscriber.onCompleted();
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Reads the waxList array of the package.json asset, taking the name and version of each
     * element. On any failure the entries parsed so far are still emitted. Subscription runs on
     * the main thread and delivery on the io scheduler.
     */
    private Observable<List<WaxInfo>> loadWaxList() {
        return Observable.create(new Observable.OnSubscribe<List<WaxInfo>>() {
            @Override
            public void call(Subscriber<? super List<WaxInfo>> subscriber) {
                Application application = (Application) ConfigSDK.getContext().getApplicationContext();
                List<WaxInfo> waxList = new ArrayList<>();
                try {
                    InputStream is = application.getResources().getAssets().open("package.json");
                    byte[] bytes = FileUtils.readStream(is);
                    JSONObject headJSON = new JSONObject(new String(bytes));
                    JSONArray jsonWaxList = headJSON.getJSONArray("waxList");
                    for (int i = 0; i < jsonWaxList.length(); i++) {
                        JSONObject jsonWaxInfo = jsonWaxList.getJSONObject(i);
                        String name = jsonWaxInfo.getString("name");
                        String version = jsonWaxInfo.getString("version");
                        WaxInfo waxInfo = new WaxInfo(name, version);
                        waxList.add(waxInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                subscriber.onNext(waxList);
                subscriber.onCompleted();
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io());
    }

    /**
     * Takes the reader as a parameter. addAll runs only after readSdkList returns, so any failure
     * yields an empty list instead of an error.
     */
    Observable<List<SdkInfo>> loadSdkList(final SdkConfigReader classParser) {
        return Observable.create(new Observable.OnSubscribe<List<SdkInfo>>() {
            @Override
            public void call(Subscriber<? super List<SdkInfo>> subscriber) {
                List<SdkInfo> sdkList = new ArrayList<>();
                try {
                    sdkList.addAll(classParser.readSdkList());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                subscriber.onNext(sdkList);
                subscriber.onCompleted();
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io());
    }

}
