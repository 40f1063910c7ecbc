/*
 * Reports performance records. The constructor captures a fixed set of device, app and SDK fields
 * once, and each report receives a copy before being serialised and written to LogSdk. Unlike
 * AnrReporter, it reads no field list from the config, takes no per-report memory or date
 * readings, and ignores custom data.
 */
package com.lanrovan.android.monitorsdk.reporter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lanrovan.android.logsdk.LogSdk;
import com.lanrovan.android.monitorsdk.config.ReporterConfig;
import com.lanrovan.android.monitorsdk.crash.util.JSONReportBuilder;
import com.lanrovan.android.monitorsdk.data.ReportData;
import com.lanrovan.android.monitorsdk.data.ReportField;
import com.lanrovan.android.monitorsdk.g.ReportUtils;
import com.lanrovan.lib.common.sdk.SdkManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>描述：应用性能监控日志上报</p >
 */
public class PerformanceReporter extends BaseReporter<ReportData> {

    /**
     * Built only by initFields during construction, so values such as UID reflect the moment this
     * reporter was created.
     */
    private Map<ReportField, String> fields;
    private Context context;

    public PerformanceReporter(Context context, ReporterConfig config) {
        super(config);
        this.context = context;
        initFields();
    }

    private void initFields() {
        fields = new HashMap<>();
        fields.put(ReportField.BRAND, Build.BRAND);
        fields.put(ReportField.DEVICE_ID, ReportUtils.getReportValue(context, ReportField.DEVICE_ID));
        fields.put(ReportField.PHONE_MODEL, ReportUtils.getReportValue(context, ReportField.PHONE_MODEL));
        fields.put(ReportField.VERSION, ReportUtils.getReportValue(context, ReportField.VERSION));
        fields.put(ReportField.PACKAGE_NAME, ReportUtils.getReportValue(context, ReportField.PACKAGE_NAME));

        fields.put(ReportField.PLATFORM, String.valueOf(SdkManager.getInstance().getVersionCode()));
        fields.put(ReportField.UID, String.valueOf(SdkManager.getInstance().getExtractor().getUid()));

        // Same APP_MODE rule as AnrReporter: Release outside debug mode, otherwise
        // BuildConfig.DEBUG chooses Debug or Test, and a reflection failure gives Test.
        if (!SdkManager.getInstance().getExtractor().isDebugMode()) {
            fields.put(ReportField.APP_MODE, "Release");
        } else {
            String packageName = ReportUtils.getReportValue(this.context, ReportField.PACKAGE_NAME);
            if (!TextUtils.isEmpty(packageName)) {
                String buildConfig = packageName + ".BuildConfig";
                try {
                    Class clz = Class.forName(buildConfig);
                    Field debug = clz.getField("DEBUG");
                    boolean d = debug.getBoolean(null);
                    if (d) {
                        fields.put(ReportField.APP_MODE, "Debug");
                    } else {
                        fields.put(ReportField.APP_MODE, "Test");
                    }
                } catch (Exception e) {
                    fields.put(ReportField.APP_MODE, "Test");
                }
            }
        }


        // Unlike AnrReporter, no DEVICE_INFO, MC, CUSTOM_DATA or memory fields are set here.
        fields.put(ReportField.SYSTEM_MODEL, "android");
    }

    @Override
    protected void log(ReportData report) {
        if (report != null) {
            try {
                JSONObject json = report.toJson();
                String reportJson = json.toString();
                // Empty JSON text is skipped, and a builder exception drops the record.
                if (!TextUtils.isEmpty(reportJson)) {
                    LogSdk.log(0, reportJson);
                }
            } catch (JSONReportBuilder.JSONReportException e) {
                // do nothing
            }
        }
    }

    @Override
    protected boolean shouldLog(ReportData report) {
        return true;
    }

    @Override
    protected void onSend(ReportData report) {

    }

    @Override
    protected boolean shouldSend(ReportData report) {
        return true;
    }

    @Override
    protected void fillData(ReportData report) {
        // putAll replaces existing entries, so these captured values win over any the record
        // already holds for the same keys.
        if (report != null) {
            report.putAll(fields);
        }
    }

    @Override
    public void setCustomData(Map customData) {

    }
}
