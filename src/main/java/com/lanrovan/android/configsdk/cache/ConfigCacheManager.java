/*
 * Keeps a project's remote configuration fetched and cached on disk, either on foreground events
 * or on a fixed timer, as chosen by the ScheduleConfig type passed to start. Each fetch runs
 * through fetchConfig, which posts the serialized SDK info, and then saveData, which versions the
 * reply by its MD5 hash, writes it to the project directory and replaces the in-memory cacheData
 * before the listener receives the text. The subscription and lastFetchTime fields are shared by
 * both trigger modes, and stop resets both. updateConfiguration stops but does not restart, so
 * start must be called after it.
 */
package com.lanrovan.android.configsdk.cache;

import android.app.Application;
import android.util.Log;

import com.google.gson.Gson;
import com.lanrovan.android.configsdk.ConfigSDK;
import com.lanrovan.android.configsdk.ForegroundCallback;
import com.lanrovan.android.configsdk.ScheduleConfig;
import com.lanrovan.android.configsdk.sdkinfo.SdkInfoLoader;
import com.lanrovan.android.configsdk.vo.CacheData;
import com.lanrovan.android.configsdk.vo.SDKInfoManage;
import com.lanrovan.android.trinityconfig.remote.RemoteRequester;
import com.lanrovan.android.trinityconfig.storage.ConfigFiles;
import com.lanrovan.lib.common.device.FileUtils;
import com.lanrovan.lib.common.device.Md5Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ConfigCacheManager {

    RemoteRequester configLoader;
    ScheduleConfig configuration;
    /**
     * Holds either the single in-flight foreground fetch or the periodic interval chain;
     * cancelSubscription clears it so a new one can be made.
     */
    Subscription subscription;
    ForegroundCallback lifecycleCallbacks;

    /**
     * In-memory copy of the latest cache entry, loaded lazily by readCache and replaced by
     * saveData, so a readCache after a save returns the new data without reading disk.
     */
    CacheData cacheData;

    /**
     * Wall-clock milliseconds of the last foreground fetch that emitted or failed; 0 makes the
     * next expiry check fetch at once.
     */
    long lastFetchTime;

    public ConfigCacheManager(ScheduleConfig configuration) {
        configLoader = new RemoteRequester();
        this.configuration = configuration;
    }

    public void updateConfiguration(ScheduleConfig config) {
        this.stop();
        this.configuration = config;
    }

    public void start() {
        // Foreground mode fetches only when the ForegroundCallback runs its action, and then only
        // once the delay has passed; every other type polls on a timer.
        if (configuration.type == ScheduleConfig.TriggerType.FOREGROUND) {
            lifecycleCallbacks = new ForegroundCallback(new Action0() {
                @Override
                public void call() {
                    fetchIfExpired();
                }
            });
            Application application = (Application) ConfigSDK.getContext().getApplicationContext();
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        } else {
            schedulePeriodicFetch();
        }

    }

    public void stop() {
        // Clearing the timestamp means a restart in foreground mode fetches at the first check
        // instead of waiting out the old delay.
        lastFetchTime = 0;
        if (lifecycleCallbacks != null) {
            Application application = (Application) ConfigSDK.getContext().getApplicationContext();
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleCallbacks = null;
        }
        cancelSubscription();
    }

    /**
     * Unsubscribes only a still-active subscription, then drops the reference either way so
     * schedulePeriodicFetch sees null and may subscribe again.
     */
    private void cancelSubscription() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        if (subscription != null) {
            subscription = null;
        }
    }

    private void fetchIfExpired() {
        // delay is in minutes: with delay 30 and lastFetchTime 1,000,000, expires is 1,000,000 +
        // 1,800,000 = 2,800,000 ms.
        long expires = lastFetchTime + configuration.delay * 60L * 1000; //ms
        if (System.currentTimeMillis() > expires) {
            // Drops any fetch still running so at most one foreground fetch is active at a time.
            cancelSubscription();
            subscription = fetchConfig()
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                            subscription = null;
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failure also stamps the time, so the next attempt waits a full
                            // delay instead of retrying on every foreground event.
                            lastFetchTime = System.currentTimeMillis();
                        }

                        @Override
                        public void onNext(String s) {
                            lastFetchTime = System.currentTimeMillis();
                            if (configuration.listener != null) {
                                configuration.listener.call(s);
                            }
                        }
                    });
        }
    }

    File getCacheDir() {
        return ConfigSDK.getProjectDir(configuration.projectName);
    }

    public CacheData readCache() throws NullPointerException {
        if (cacheData == null) {
            // The disk is read only while cacheData is null; if no file is found cacheData stays
            // null and the next call tries again.
            File file = ConfigFiles.findLatestFile(getCacheDir());
            if (file != null) {
                byte[] data = FileUtils.readBytes(file);
                // Version and hash key are both parsed from the file name, while the modification
                // time comes from the file itself.
                cacheData = new CacheData(ConfigFiles.parseVersion(file.getName()));
                cacheData.setHashKay(ConfigFiles.parseName(file.getName()));
                cacheData.setData(new String(data));
                cacheData.setLastModified(file.lastModified());
            }
        }
        return cacheData;
    }

    public List<CacheData> readAllCaches() throws NullPointerException {

        List<File> files = ConfigFiles.listFiles(getCacheDir());
        int version;
        List<CacheData> cds = new ArrayList<>();
        CacheData cd = null;
        for (File f : files) {
            version = ConfigFiles.parseVersion(f.getName());
            // Files whose name yields a negative version are skipped and do not appear in the
            // returned list.
            if (version >= 0) {
                cd = new CacheData(version);
                cd.setHashKay(ConfigFiles.parseName(f.getName()));
                cd.setData(new String(FileUtils.readBytes(f)));
                cd.setLastModified(f.lastModified());
                cds.add(cd);
            }
        }

        return cds;
    }

    /**
     * Reads the cache on the main thread and hands the result to the io scheduler, so the work
     * inside saveData's flatMap runs off the main thread.
     */
    private Observable<CacheData> loadCachedData() {
        return Observable.create(new Observable.OnSubscribe<CacheData>() {
            @Override
            public void call(Subscriber<? super CacheData> subscriber) {
                subscriber.onNext(readCache());
                subscriber.onCompleted();
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io());
    }

    private Observable<String> saveData(final String data) {
        return loadCachedData().flatMap(new Func1<CacheData, Observable<String>>() {
            @Override
            public Observable<String> call(final CacheData cacheData) {
                return Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        // Throwing inside the OnSubscribe turns a null response into an error on
                        // the fetch stream, and no file is written.
                        if (data == null) {
                            throw new RuntimeException(new Error("save data is null"));
                        }

                        File f = getCacheDir();

                        String hashKey = Md5Utils.md5(data);
                        int newVersion = 0;
                        // The version stays the same when the new data hashes like the cached copy
                        // and otherwise goes up by one: cached id 3 with a different hash gives 4;
                        // with no cache it starts at 0.
                        if (cacheData != null) {
                            newVersion = cacheData.getHashKay().equals(hashKey) ? cacheData.id : cacheData.id + 1;
                        }
                        // The in-memory entry is replaced before the file is written, and unlike
                        // entries read from disk it carries no lastModified value.
                        ConfigCacheManager.this.cacheData = new CacheData(newVersion);
                        ConfigCacheManager.this.cacheData.setHashKay(hashKey);
                        ConfigCacheManager.this.cacheData.setData(data);

                        FileUtils.writeBytes(
                                data.getBytes(),
                                new File(f, ConfigCacheManager.this.cacheData.getFileName()));

                        subscriber.onNext(data);
                        subscriber.onCompleted();
                    }
                });
            }
        });

    }

    /**
     * Loads the SDK info, converts it to a JSONObject through a Gson round trip, requests the
     * configuration for configuration.tag and saves the reply; the returned Observable emits the
     * saved text.
     */
    private Observable<String> fetchConfig() {
        return SdkInfoLoader.getInstance().loadSdkInfo()
                .flatMap(new Func1<SDKInfoManage, Observable<String>>() {
                    @Override
                    public Observable<String> call(SDKInfoManage sdkInfoManage) {
                        try {
                            String json = new Gson().toJson(sdkInfoManage);
                            return configLoader.request(new JSONObject(json), configuration.tag);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            throw new RuntimeException(e);
                        }
                    }
                })
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String string) {
                        return saveData(string);
                    }
                });
    }

    private void schedulePeriodicFetch() {
        // Does nothing while a chain is still live, so repeated start calls do not stack timers.
        if (subscription == null || subscription.isUnsubscribed()) {
            // interval starts at 0, so the first fetch runs as soon as this subscribes and then
            // every delay minutes.
            subscription = Observable
                    .interval(0, configuration.delay, TimeUnit.MINUTES)
                    .flatMap(new Func1<Long, Observable<String>>() {
                        @Override
                        public Observable<String> call(Long aLong) {
                            return fetchConfig();
                        }
                    })
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("Scheduler", "fetch failed", e);
                        }

                        @Override
                        public void onNext(String data) {
                            if (configuration.listener != null) {
                                configuration.listener.call(data);
                            }
                        }
                    });
        }

    }

}
