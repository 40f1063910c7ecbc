/*
 * Reports ANR-style records. The constructor builds one shared map of device, app and SDK fields
 * from the config's field list and the SDK state. Each report gets a copy of that map plus fresh
 * memory and date readings, and is then serialised and written to LogSdk. BaseReporter.report
 * drives these steps in order. NetReporter inherits all of this behaviour.
 */
package com.lanrovan.android.monitorsdk.reporter;

import android.content.Context;
import android.text.TextUtils;

import com.lanrovan.android.logsdk.LogSdk;
import com.lanrovan.android.monitorsdk.config.ReporterConfig;
import com.lanrovan.android.monitorsdk.crash.util.JSONReportBuilder;
import com.lanrovan.android.monitorsdk.data.ReportData;
import com.lanrovan.android.monitorsdk.data.ReportField;
import com.lanrovan.android.monitorsdk.performance.PerformanceMonitor;
import com.lanrovan.android.monitorsdk.g.ReportUtils;
import com.lanrovan.lib.common.sdk.SdkManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>描述：Anr日志报告上报</p >
 */
public class AnrReporter extends BaseReporter<ReportData> {

    /**
     * This field snapshot is copied into every report. setCustomData replaces its CUSTOM_DATA
     * entry, so later reports carry the newest custom data.
     */
    protected Map<ReportField, String> fields = new HashMap<>();

    protected Context context;

    protected String logTag;

    protected String fileSuffix;

    public AnrReporter(Context context, ReporterConfig config, Map<String, String> customData) {
        super(config);
        this.context = context;
        this.logTag = "anr-monitor";
        this.fileSuffix = ".anr";

        ReportField[] reportField = config.getReportFields();
        if (reportField != null && reportField.length > 0) {
            for (ReportField field : reportField) {
                // CUSTOM_DATA is stored whatever customData holds, while any other field is kept
                // only when its value is non-empty.
                if (field == ReportField.CUSTOM_DATA) {
                    fields.put(field, ReportUtils.buildCustomData(customData));
                } else {
                    String value = ReportUtils.getReportValue(context, field);
                    if (!TextUtils.isEmpty(value)) {
                        fields.put(field, value);
                    }
                }
            }
        }

        // APP_MODE is Release when the extractor is not in debug mode. In debug mode, the host
        // app's BuildConfig.DEBUG chooses Debug (true) or Test (false), and any reflection failure
        // gives Test. An empty package name leaves APP_MODE as the config loop set it, or absent.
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

        // These values are written after the config loop, so they override the same fields
        // gathered from the config list.
        fields.put(ReportField.SYSTEM_MODEL, "android");
        fields.put(ReportField.DEVICE_INFO, "" + PerformanceMonitor.sdkVersion);
        fields.put(ReportField.MC, SdkManager.getInstance().getMarketCode());
        fields.put(ReportField.PLATFORM, String.valueOf(SdkManager.getInstance().getVersionCode()));
        fields.put(ReportField.UID, String.valueOf(SdkManager.getInstance().getExtractor().getUid()));
    }

    @Override
    protected void log(ReportData report) {
        if (null != report) {
            try {
                // Serialises the record through ReportData.toJson and passes it to LogSdk.log with
                // 0 as the first argument. A builder exception drops the record without logging
                // it.
                JSONObject jsonObject = report.toJson();
                LogSdk.log(0, jsonObject.toString());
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
        // putAll runs first, so the three readings taken below replace any copies of those fields
        // captured at construction.
        if (null == report || null == fields) {
            return;
        }

        report.putAll(fields);
        report.put(ReportField.AVAILABLE_MEM_SIZE, ReportUtils.getReportValue(context, ReportField.AVAILABLE_MEM_SIZE));
        report.put(ReportField.USER_CRASH_DATE, ReportUtils.getReportValue(context, ReportField.USER_CRASH_DATE));
        report.put(ReportField.TOTAL_MEM_SIZE, ReportUtils.getReportValue(context, ReportField.TOTAL_MEM_SIZE));
    }

    @Override
    public void setCustomData(Map customData) {
        fields.put(ReportField.CUSTOM_DATA, ReportUtils.buildCustomData(customData));
    }
}
