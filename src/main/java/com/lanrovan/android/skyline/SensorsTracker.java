/*
 * Static front end to the Sensors Analytics SDK. init stores a config, registers
 * ActivityLifecycleTracker on the application and creates the SDK instance with a resolved server
 * URL and debug mode. After that, track, trackEvent and trackPageView send events. Every event
 * ends in trackEvent, which first aligns the SDK's login state with the host app's. It then adds a
 * $lib_detail caller string and a fixed set of skl_ common properties. Calls made before init are
 * dropped, because each entry point checks the initialized flag.
 */
package com.lanrovan.android.skyline;

import android.app.Application;
import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.lanrovan.android.configsdk.ConfigSDK;
import com.lanrovan.android.configsdk.vo.CurrentSDKInfo;
import com.lanrovan.android.configsdk.vo.WaxApp;
import com.lanrovan.android.configsdk.vo.WaxInfos;
import com.lanrovan.android.platform.PlatformInfo;
import com.lanrovan.android.point.SessionManager;
import com.lanrovan.android.skyline.analytics.EventLogger;
import com.lanrovan.lib.common.log.Logger;
import com.lanrovan.lib.common.sdk.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class SensorsTracker {
    private static final String TAG = SensorsTracker.class.getSimpleName();
    private static SensorsConfig config;
    /**
     * Set only after the SDK instance exists; each public tracking method checks it before doing
     * anything.
     */
    private static boolean initialized = false;

    private SensorsTracker() {}

    public static void init(SensorsConfig sensorsConfig) {
        if (!initialized) {
            // A null config falls back to defaults: empty server URL and app name, with debug and
            // QA logging off.
            config = (sensorsConfig == null) ? new SensorsConfig() : sensorsConfig;

            // The SDK context must be an Application instance, or this cast throws.
            Application application = (Application) SdkManager.getInstance().getContext();
            Application.ActivityLifecycleCallbacks callbacks = new ActivityLifecycleTracker();
            application.registerActivityLifecycleCallbacks(callbacks);
            // DEBUG_AND_TRACK is chosen only when the host build is debug and the config enables
            // debug; otherwise debug is off.
            SensorsDataAPI.DebugMode mode = config.isDebugMode() ? SensorsDataAPI.DebugMode.DEBUG_AND_TRACK
                    : SensorsDataAPI.DebugMode.DEBUG_OFF;
            String serverURL = resolveServerUrl(config);

            SensorsDataAPI.sharedInstance(application,
                    serverURL,
                    mode);

            initialized = true;
        }
    }


    public static SensorsConfig getConfig() {
        return config;
    }

    /**
     * Chooses in order: a non-empty config URL; then a URL built from the platform name for the
     * version code; then, in debug builds, an IllegalArgumentException; and otherwise a
     * default-project URL.
     */
    private static String resolveServerUrl(SensorsConfig config) {
        String serverURL;
        String projectName = PlatformInfo.getPlatformName(SdkManager.getInstance().getVersionCode());
        if (!TextUtils.isEmpty(config.getServerUrl())) {
            serverURL = config.getServerUrl();
        } else if (!TextUtils.isEmpty(projectName)) {
            serverURL = String.format("http://log.example/sensor/sa?project=%s",
                    projectName);
        } else {
            if (SdkManager.getInstance().getExtractor().isDebug()) {
                throw new IllegalArgumentException("请配置神策数据接收链接");
            } else {
                serverURL = "http://log.example/sensor/sa?project=default";
            }
        }
        return serverURL;
    }

    public static void track(String action) {
        if (initialized) {
            JSONObject properties = addLibDetail(null);
            trackEvent(action, properties);
        }
    }

    /**
     * Adds the caller of the tracking method unless a non-empty $lib_detail is already there.
     * Frame 0 is this method and frame 1 is the method that called it, so frame 2 is that method's
     * caller. For track("x") called from Foo.bar, frame 2 is Foo.bar, giving
     * class##method##file##line.
     */
    private static JSONObject addLibDetail(JSONObject jsonObject) {
        if (jsonObject == null) jsonObject = new JSONObject();
        // 获取库的调用信息
        if (!jsonObject.has("$lib_detail")
                || TextUtils.isEmpty(jsonObject.optString("$lib_detail"))) {
            String libDetail = null;
            StackTraceElement[] stackElements = new Exception().getStackTrace();//获取当前线程的堆栈信息
            if (stackElements.length > 2) {
                StackTraceElement targetElement = stackElements[2];
                libDetail = String.format("%s##%s##%s##%s",
                        targetElement.getClassName(),
                        targetElement.getMethodName(),
                        targetElement.getFileName(),
                        targetElement.getLineNumber());
                Logger.error("addLibDetail", "libDetail:" + libDetail);
            }

            try {
                jsonObject.put("$lib_detail", libDetail);
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.debug(TAG, "addLibDetail", e);
            }
        }
        return jsonObject;
    }

    public static void trackEvent(String event, JSONObject properties) {
        if (initialized) {
            // The login sync runs first so that the SDK's login state agrees with the login or
            // anonymous id added below.
            syncLoginId();

            try {
                properties = addLibDetail(properties);
                addCommonProperties(properties);
                SensorsDataAPI.sharedInstance().track(event, properties);
                // With QA logging on, the same enriched properties are also sent to EventLogger.
                if (config.isQaLoggingEnabled()) {
                    EventLogger.getInstance().logEvent(event, properties);
                }
            } catch (JSONException e) {
                Logger.debug(TAG, "trackEvent", e);
            }

        }
    }

    private static void addCommonProperties(JSONObject properties) throws JSONException {
        properties.put("skl_device_id", SdkManager.getInstance().getDeviceId());
        // Only one of skl_login_id and skl_anonymous_id is set, chosen by login state, and either
        // one carries getLoginId's value.
        properties.put(isLoggedIn() ? "skl_login_id" : "skl_anonymous_id", getLoginId());
        properties.put("skl_uid", getUid());
        properties.put("skl_wax_app", getWaxAppInfo());
        properties.put("skl_wax_sdk", getSdkInfo());
        // The session id comes from the current session, while the trace id comes from
        // createSessionId on every event.
        properties.put("skl_session_id", SessionManager.getInstance().getSessionId());
        properties.put("skl_trace_id", SessionManager.getInstance().createSessionId());
        properties.put("skl_ab_id", "");
        properties.put("skl_gray_id", "");
        properties.put("skl_app_name", config.getAppName());
        properties.put("skl_mc", SdkManager.getInstance().getMarketCode());
        // The version code as text, the same number used to look up the platform name for the
        // server URL.
        properties.put("skl_platform", String.valueOf(SdkManager.getInstance().getVersionCode()));
        properties.put("skl_version", SdkManager.getInstance().getVersionName());
    }

    private static String getWaxAppInfo() {
        String waxApp = "";
        WaxInfos waxInfos = ConfigSDK.getWaxInfos();
        if (waxInfos != null) {
            WaxApp waxAppInfo = waxInfos.getWaxApp();
            if (waxAppInfo != null) {
                waxApp = String.format("%s@%s", waxAppInfo.getName(), waxAppInfo.getVersion());
            }
        }
        return waxApp;
    }

    /**
     * Same name@version format for the current SDK; a missing entry yields an empty string.
     */
    private static String getSdkInfo() {
        String sdkInfo = "";
        CurrentSDKInfo currentSdkInfo = ConfigSDK.getCurrentSdk();
        if (currentSdkInfo != null) {
            sdkInfo = String.format("%s@%s", currentSdkInfo.name, currentSdkInfo.version);
        }
        return sdkInfo;
    }

    public static void trackPageView(String screenName, String title, JSONObject properties) {
        if (initialized) {
            // Caller detail is added here, before trackEvent, so it names the caller of
            // trackPageView; trackEvent then keeps the existing value. A null properties argument
            // gets a new object.
            JSONObject object = addLibDetail(properties);
            try {
                // An empty screen name or title is left out of the event rather than sent as a
                // blank.
                if (!TextUtils.isEmpty(screenName)) {
                    object.put("$screen_name", screenName);
                }

                if (!TextUtils.isEmpty(title)) {
                    object.put("$title", title);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            trackEvent("$AppViewScreen", object);
        }
    }

    /**
     * If the app is logged out but the SDK still holds a login id, the SDK is logged out. If the
     * app is logged in and the SDK id is null or different, the SDK logs out and then in. For
     * example, switching from user 5 to 7 gives logout, then login("7"). Matching ids cause no
     * call.
     */
    private static void syncLoginId() {
        if (!isLoggedIn() && !TextUtils.isEmpty(SensorsDataAPI.sharedInstance().getLoginId())) {
            SensorsDataAPI.sharedInstance().logout();
        } else if (isLoggedIn() && (SensorsDataAPI.sharedInstance().getLoginId() == null
                || !SensorsDataAPI.sharedInstance().getLoginId().equals(getLoginId()))) {
            SensorsDataAPI.sharedInstance().logout();
            SensorsDataAPI.sharedInstance().login(getLoginId());
        }
    }

    private static long getUid() {
        long uid = SdkManager.getInstance().getExtractor().getUid();
        // Zero and negative uids are reported as -1.
        return uid <= 0 ? -1 : uid;
    }

    private static String getLoginId() {
        String loginId = String.valueOf(SdkManager.getInstance().getExtractor().getUserId());
        return loginId == null ? "" : loginId;
    }

    private static boolean isLoggedIn() {
        return SdkManager.getInstance().getExtractor().isLogin();
    }
}
