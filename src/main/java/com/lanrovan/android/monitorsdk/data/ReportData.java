/*
 * Holds one monitoring record as a map from report fields to string values. The constructor fills
 * in a timestamp, a session id, and the SDK and app name and version. Reporters then add their own
 * fields through fillData. toJson turns the whole map into the JSON that reporters write to
 * LogSdk. Both getField and toJson call SdkRegistry's initSdk with "monitorSDK" before they read
 * the map.
 */
package com.lanrovan.android.monitorsdk.data;

import com.lanrovan.android.SDKManager.core.SdkRegistry;
import com.lanrovan.android.configsdk.ConfigSDK;
import com.lanrovan.android.configsdk.vo.CurrentSDKInfo;
import com.lanrovan.android.configsdk.vo.WaxApp;
import com.lanrovan.android.configsdk.vo.WaxInfos;
import com.lanrovan.android.monitorsdk.crash.util.JSONReportBuilder;
import com.lanrovan.android.monitorsdk.g.ReportUtils;
import com.lanrovan.android.point.SessionManager;
import com.lanrovan.lib.common.sdk.SdkManager;

import java.util.EnumMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Because this is an EnumMap keyed by ReportField, entries iterate in enum declaration order and
 * null keys are rejected.
 */
public class ReportData extends EnumMap<ReportField, String> {

    public ReportData() {
        super(ReportField.class);
        put(ReportField.TIME_STAMP, String.valueOf(System.currentTimeMillis()));
        put(ReportField.SESSION_ID, SessionManager.getInstance().getSessionId());

        // SDK name and version come from the first source that is available: the current SDK info,
        // then the configured wax app, then the host package name and version.
        CurrentSDKInfo info = ReportUtils.getCurrentSdkInfo();
        if (info != null) {
            put(ReportField.WAX_SDK_NAME, info.name);
            put(ReportField.WAX_SDK_VERSION, info.version);
        } else {
            WaxInfos waxAppInfo = ConfigSDK.getWaxInfos();
            if (waxAppInfo != null && waxAppInfo.getWaxApp() != null) {
                WaxApp waxApp = waxAppInfo.getWaxApp();
                put(ReportField.WAX_SDK_NAME, waxApp.getName());
                put(ReportField.WAX_SDK_VERSION, waxApp.getVersion());
            } else {
                put(ReportField.WAX_SDK_NAME, ReportUtils.getReportValue(SdkManager.getInstance().getContext(), ReportField.PACKAGE_NAME));
                put(ReportField.WAX_SDK_VERSION, ReportUtils.getReportValue(SdkManager.getInstance().getContext(), ReportField.VERSION));
            }
        }

        // App name and version use the wax app when there is one, otherwise the package name and
        // version. So with no current SDK info, the SDK and app fields end up with the same
        // values.
        WaxInfos waxAppInfo = ConfigSDK.getWaxInfos();
        if (waxAppInfo != null && waxAppInfo.getWaxApp() != null) {
            WaxApp waxApp = waxAppInfo.getWaxApp();
            put(ReportField.WAX_APP_NAME, waxApp.getName());
            put(ReportField.WAX_APP_VERSION, waxApp.getVersion());
        } else {
            put(ReportField.WAX_APP_NAME, ReportUtils.getReportValue(SdkManager.getInstance().getContext(), ReportField.PACKAGE_NAME));
            put(ReportField.WAX_APP_VERSION, ReportUtils.getReportValue(SdkManager.getInstance().getContext(), ReportField.VERSION));
        }
    }

    public String getField(ReportField key) {
        SdkRegistry.getInstance().initSdk("monitorSDK");
        return super.get(key);
    }

    public JSONObject toJson() throws JSONReportBuilder.JSONReportException {
        SdkRegistry.getInstance().initSdk("monitorSDK");
        JSONObject json = JSONReportBuilder.buildJSONReport(this);
        if (json != null) {
            try {
                // optLong returns 0 when TIME_STAMP is missing or not numeric, so "@timestamp" is
                // then 0. A stored digit string becomes a JSON number under the new key.
                long timestamp = json.optLong(ReportField.TIME_STAMP.name());
                json.remove(ReportField.TIME_STAMP.name());
                json.put("@timestamp", timestamp);

                // PLATFORM is read as an int and written back as a string. For example "12" stays
                // "12", while a non-numeric value becomes "0".
                String platform = String.valueOf(json.optInt(ReportField.PLATFORM.name()));
                json.put(ReportField.PLATFORM.name(), platform);
            } catch (JSONException e) {
                //not take care for this
            }
        }


        // Returns null when the builder returned null. If a JSONException occurs, the rewrite
        // stops and the keys keep whatever state they had reached.
        return json;
    }


}
