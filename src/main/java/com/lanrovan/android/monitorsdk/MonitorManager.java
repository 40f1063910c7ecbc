/*
 * Sets up app monitoring once per process and offers static entry points for reporting errors and
 * performance data. init reads a stored on/off switch and starts an asynchronous refresh of that
 * switch for later starts. It then records startup state and build flags and wires ACRA crash
 * reporting, an activity lifecycle monitor and a network proxy, setting initialized last. Apart
 * from the registry call, the report methods do nothing until initialized is true; they build a
 * ReportData and hand it to ReporterManager. All state is static and shared, and monitorOpen is
 * written both by init and by the network response callback.
 */
package com.lanrovan.android.monitorsdk;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.lanrovan.android.SDKManager.core.SdkRegistry;
import com.lanrovan.android.configsdk.ConfigSDK;
import com.lanrovan.android.console.ShakeService;
import com.lanrovan.android.configsdk.vo.WaxApp;
import com.lanrovan.android.configsdk.vo.WaxInfos;
import com.lanrovan.android.logsdk.LogSdk;
import com.lanrovan.android.monitorsdk.config.MonitorConfig;
import com.lanrovan.android.monitorsdk.crash.CrashListener;
import com.lanrovan.android.monitorsdk.data.MonitorType;
import com.lanrovan.android.monitorsdk.data.ReportData;
import com.lanrovan.android.monitorsdk.data.ReportField;
import com.lanrovan.android.monitorsdk.f.MonitorRequest;
import com.lanrovan.android.monitorsdk.f.ResponseCallback;
import com.lanrovan.android.monitorsdk.g.AcraLogAdapter;
import com.lanrovan.android.monitorsdk.g.LogUtil;
import com.lanrovan.android.monitorsdk.g.MonitorGlobals;
import com.lanrovan.android.monitorsdk.g.Preconditions;
import com.lanrovan.android.monitorsdk.g.ReportUtils;
import com.lanrovan.android.monitorsdk.network.VolleyProxyInstaller;
import com.lanrovan.android.monitorsdk.performance.IdleStartHandler;
import com.lanrovan.android.monitorsdk.performance.PerformanceMonitor;
import com.lanrovan.android.monitorsdk.reporter.ReporterManager;
import com.lanrovan.lib.common.sdk.SdkManager;
import com.lanrovan.lib.volleytools.VolleyTools;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.acra.ACRA;
import org.acra.prefs.SharedPreferencesFactory;
import org.json.JSONException;
import org.json.JSONObject;

public class MonitorManager {

    /**
     * Set in init just before initStartupState, which reads it; stays null when init returns
     * early.
     */
    public static Context appContext;
    private static PerformanceMonitor activityMonitor;
    /**
     * Created in init from ACRA's preferences factory, so the "monitor_open" switch lives in the
     * same store that ACRA's configuration selects.
     */
    private static SharedPreferences preferences;

    public static IdleStartHandler performanceTracker;
    public static long startTimeMillis;
    public static boolean isLargeHeap;
    public static boolean isSafeMode;
    public static short defaultLimit = 10;
    public static short retryLimit = 3;
    public static String appDataPath;

    /**
     * Filled only when a launcher activity is found; the count and the flags array are then sized
     * to that one entry, otherwise all three keep their defaults.
     */
    public static String[] launcherActivities;
    public static short launcherActivityCount;
    public static boolean[] launcherActivityFlags;
    /**
     * Set as the last step of init, so the report methods proceed only once every component has
     * been installed; a later init call after success only repeats the registry calls.
     */
    public static volatile boolean initialized = false;
    public static boolean reportEnabled = true;
    private static Map<String, String> customData;

    /**
     * Volatile because the switch response callback writes it on the request queue's delivery
     * thread while other threads may read it.
     */
    public static volatile boolean monitorOpen = true;

    /**
     * Does nothing beyond the registry calls unless both arguments are non-null. Early returns
     * (ACRA process, switch off, old API level) leave initialized false, so a later call runs the
     * whole setup again.
     */
    public static void init(Application application, MonitorConfig config) {

        SdkRegistry.getInstance().markInitialized("MonitorSDK");
        SdkRegistry.getInstance().addPackage("com.lanrovan.android.monitorsdk");

        if (!initialized) {
            if (config != null && application != null) {

                // A process whose name contains ":acra" is skipped, so the monitors are set up
                // only in the app's other processes.
                if (isAcraProcess(application)) {
                    return;
                }

                // The debug console opens on a shake in debug builds.
                if (SdkManager.getInstance().getExtractor().isDebugMode()) {
                    application.startService(new Intent(application, ShakeService.class));
                }

                LogSdk.setUrl("https://common.example/client/api/logs");
                LogUtil.enabled = config.isLogEnabled();
                MonitorGlobals.globalEnabled = config.isGlobalEnabled();
                // Measures only how long init itself takes, for the debug log; unrelated to the
                // configured app start time.
                long startTime = System.currentTimeMillis();

                //init sharedpreference
                SharedPreferencesFactory factory = new SharedPreferencesFactory(application, config.getAcraConfig());
                preferences = factory.create();
                // the stored switch decides this start; the refresh only affects later starts
                boolean isOpen = preferences.getBoolean("monitor_open", true);
                // A missing key reads as true, so a first start is monitored until a refresh has
                // stored false.
                monitorOpen = isOpen;
                // Called before the early return below, so a start with monitoring off can still
                // fetch the switch and turn it back on for the next start.
                refreshMonitorSwitch(application);

                if (!isOpen){
                    return;
                }

                // Activity lifecycle callbacks registered below need API level 14 or higher.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    return;
                }

                appContext = application;
                // Needs appContext, which is assigned on the line above.
                initStartupState(config.getStartTime(), config.getBootActivities());

                //init build info
                ApplicationInfo applicationInfo = application.getApplicationInfo();
                // Each flag is a single bit of ApplicationInfo.flags, tested with a mask.
                isLargeHeap = (applicationInfo.flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
                isSafeMode = (applicationInfo.flags & ApplicationInfo.FLAG_VM_SAFE_MODE) != 0;

                File externalFilesDir = application.getExternalFilesDir("");
                if (externalFilesDir != null) {
                    appDataPath = externalFilesDir.getAbsolutePath();
                } else {
                    // Fallback used when getExternalFilesDir returns null, built from the package
                    // name alone.
                    appDataPath = "/sdcard/Android/data/" + application.getPackageName() + "/files";
                }

                // Set up before ACRA and the monitors, which are started afterwards and produce
                // reports.
                ReporterManager.getInstance().init(config, application);

                if (config.isEnabled(MonitorType.MONITOR_APP_CRASH)) {
                    ACRA.setLog(new AcraLogAdapter());
                    ACRA.DEV_LOGGING = SdkManager.getInstance().getExtractor().isDevLogging();
                    ACRA.init(application, config.getAcraConfig());
                    // Runs after ACRA.init so that getErrorReporter has a reporter to tag.
                    initCrashReporter();
                }

                // The same callback instance is registered with the application and handed to
                // PerformanceMonitor.
                ActivityLifecycleMonitor activityLifeCycleCallback = new ActivityLifecycleMonitor(application);
                application.registerActivityLifecycleCallbacks(activityLifeCycleCallback);
                activityMonitor = new PerformanceMonitor(application, activityLifeCycleCallback);
                activityMonitor.startMonitor();

                if (config.isEnabled(MonitorType.MONITOR_NETWORK)) {
                    VolleyProxyInstaller networkMonitor = new VolleyProxyInstaller(application, config.getVolleyConfig());
                    networkMonitor.install();
                }

                long endTime = System.currentTimeMillis();
                LogUtil.debug("PerformanceMonitor", "init time:" + (endTime - startTime));

                // Any exception thrown by an earlier step propagates out of init and leaves this
                // false.
                initialized = true;
            }
        }
    }

    /**
     * Looks for the running-process entry whose pid matches this process and checks its name.
     * Returns false when the service, the list or a matching named entry is missing, or when
     * anything throws.
     */
    private static boolean isAcraProcess(Context context) {
        try {
            boolean result = false;
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = activityManager.getRunningAppProcesses();
                if (runningAppProcessInfoList != null) {
                    for (ActivityManager.RunningAppProcessInfo process : runningAppProcessInfoList) {
                        if (process.pid == pid && process.processName != null) {
                            result = process.processName.contains(":acra");
                            break;

                        }
                    }
                }
            }

            return result;
        }catch (Throwable e){
        }

        return false;
    }

    /**
     * Persists false at once when ConfigSDK has no WaxInfos or no WaxApp; otherwise it queues a
     * GET and updates monitorOpen and the stored value only when a response arrives. Needs
     * preferences, which init creates before its first call.
     */
    public static void refreshMonitorSwitch(final Context context){

        SdkRegistry.getInstance().initSdk("MonitorSDK");

        try {
            WaxInfos wa = ConfigSDK.getWaxInfos();
            if (wa == null) {
                monitorOpen = false;

                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("monitor_open", false);
                editor.commit();

                return;
            }

            WaxApp waxApp = wa.getWaxApp();
            if (waxApp == null){
                monitorOpen = false;

                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("monitor_open", false);
                editor.commit();

                return;
            }

            // Name and version are inserted as-is: name demo and version 1.2 give the query
            // name=demo&version=1.2&os=android.
            String openUrl = String.format("%s?name=%s&version=%s&os=android", "https://common.example/client/api/getAppSwitch", waxApp.getName(), waxApp.getVersion());
            MonitorRequest request = new MonitorRequest(Request.Method.GET, openUrl, null);
            request.setListener(new ResponseCallback() {
                @Override
                public void onNetworkResponse(NetworkResponse response) {
                    if (response != null && response.data != null){
                        // Response bytes are decoded with the platform's default charset.
                        String jsonStr = new String(response.data);

                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            // optInt yields 0 for a missing key, so a body without "code" counts
                            // as success and one without "status" switches monitoring off; any
                            // other code leaves the switch unchanged.
                            int code = jsonObj.optInt("code");
                            if (code == 0){
                                int status = jsonObj.optInt("status");
                                if (status == 0){
                                    // commit writes to disk synchronously on the thread delivering
                                    // the response.
                                    monitorOpen = false;

                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putBoolean("monitor_open", false);
                                    editor.commit();

                                }else {
                                    monitorOpen = true;

                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putBoolean("monitor_open", true);
                                    editor.commit();
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }
                }
            });

            RequestQueue volleyQueue = VolleyTools.getDefaultRequestQueue();
            // The request runs asynchronously, so this method returns before the switch changes,
            // and init has already read the value it uses for the current start.
            volleyQueue.add(request);

        } catch (Throwable e) {
        }

    }

    /**
     * A start time of zero or less, for example 0 or -1, means "now" is recorded instead. The
     * launcher lookup needs appContext to be set already.
     */
    private static void initStartupState(long startTime, String[] bootActivityAry) {

        // init main activity info
        String activity = ReportUtils.getLauncherActivity(appContext);
        if (!TextUtils.isEmpty(activity)) {
            LogUtil.debug("MonitorSDK", "LauncherActivity : " + activity);
            launcherActivities = new String[]{activity};
            launcherActivityCount = (short) launcherActivities.length;
            launcherActivityFlags = new boolean[launcherActivityCount];
        }

        // init startup time
        if (startTime <= 0) {
            startTimeMillis = System.currentTimeMillis();
        } else {
            startTimeMillis = startTime;
        }
        // Created and registered only after startTimeMillis holds its final value.
        performanceTracker = new IdleStartHandler();
        performanceTracker.register();

    }

    // 设置自定义参数  user id 集中存在在这里
    private static void initCrashReporter() {
        // Tags every ACRA crash report with the user id, version code and ERROR_TYPE appCrash;
        // reportException sends the same three keys as tags, so both kinds of report can be
        // grouped alike.
        try {
            if (ACRA.getErrorReporter() != null) {
                ACRA.getErrorReporter().putCustomData("UID", String.valueOf(SdkManager.getInstance().getExtractor().getUserId()));
                ACRA.getErrorReporter().putCustomData("PLATFORM", String.valueOf(SdkManager.getInstance().getVersionCode()));

                ACRA.getErrorReporter().putCustomData("ERROR_TYPE", "appCrash");
            }

        } catch (Throwable e) {

        }
    }

    /**
     * Marks the report "rn" when the stack trace contains the React Native error-throwing frame
     * and "native" otherwise. Entries in customData are added last, so they overwrite ERROR_TYPE,
     * UID or PLATFORM on a key clash.
     */
    public static void reportException(String errorType, Throwable throwable, boolean isSilent) {

        SdkRegistry.getInstance().initSdk("MonitorSDK");

        if (initialized) {
            LogUtil.info("MonitorSDK", "errorType:" + errorType);

            Preconditions.checkNotNull(errorType, "errorType must not be empty");

            ReportData reportData = new ReportData();
            reportData.put(ReportField.MONITOR_TYPE, errorType);

            // The trace and its hash are built separately from the same throwable through
            // ReportUtils.buildField.
            String stackTrace = ReportUtils.buildField(ReportField.STACK_TRACE, throwable, null);

            // A plain substring test on the formatted trace; an empty trace is classed as native.
            if (!TextUtils.isEmpty(stackTrace) && stackTrace.contains("com.facebook.react.modules.core.ExceptionsManagerModule.showOrThrowError")) {
                reportData.put(ReportField.CRASH_TYPE, "rn");
            } else {
                reportData.put(ReportField.CRASH_TYPE, "native");
            }

            reportData.put(ReportField.STACK_TRACE, stackTrace);

            String stackTraceHash = ReportUtils.buildField(ReportField.STACK_TRACE_HASH, throwable, null);
            reportData.put(ReportField.STACK_TRACE_HASH, stackTraceHash);
            reportData.put(ReportField.IS_SILENT, String.valueOf(isSilent));

            final Map<String, String> tags = new HashMap<>();
            tags.put("ERROR_TYPE", errorType);
            tags.put("UID", String.valueOf(SdkManager.getInstance().getExtractor().getUserId()));
            tags.put("PLATFORM", String.valueOf(SdkManager.getInstance().getVersionCode()));

            if (customData != null && !customData.isEmpty()) {
                tags.putAll(customData);
            }


            ReporterManager.getInstance().report(MonitorType.MONITOR_CUSTOM_ERROR, reportData, tags);
        }
    }

    /**
     * Sends the error through reportPerformance with empty content, so it goes out as a
     * MONITOR_PERFORMANCE report rather than a custom error.
     */
    public static void reportError(String errorType) {

        SdkRegistry.getInstance().initSdk("MonitorSDK");

        if (initialized) {
            Preconditions.checkNotNull(errorType, "errorType must not be empty");
            reportPerformance(errorType, "");
        }
    }

    public static void reportPerformance(String errorType, String content) {

        SdkRegistry.getInstance().initSdk("MonitorSDK");

        if (initialized) {
            Preconditions.checkNotNull(errorType, "errorType must not be empty");
            ReportData reportData = new ReportData();
            reportData.put(ReportField.MONITOR_TYPE, errorType);
            reportData.put(ReportField.CONTENT, content);

            // Performance reports carry no tags, unlike reportException.
            ReporterManager.getInstance().report(MonitorType.MONITOR_PERFORMANCE, reportData, null);
        }

    }

    /**
     * Works whether or not init has run or crash monitoring is enabled. The listener is asked
     * first about every uncaught exception; the ones it does not take go on to the handler set
     * before (ACRA's when crash monitoring is on).
     */
    public static void setCrashListener(CrashListener crashListener) {

        SdkRegistry.getInstance().initSdk("MonitorSDK");

        final CrashListener listener = crashListener;
        // Captures whatever handler is installed now; calling this again wraps the previous
        // wrapper, so the newest listener is asked first and earlier listeners still run after it.
        final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable t) {
                // A true return consumes the exception; false or a null listener passes it on.
                if (listener != null && listener.uncaughtException(thread, t)) {
                    return;
                }
                // With no earlier handler, an exception the listener does not take stops here.
                if (next != null) {
                    next.uncaughtException(thread, t);
                }
            }
        });
    }
}
