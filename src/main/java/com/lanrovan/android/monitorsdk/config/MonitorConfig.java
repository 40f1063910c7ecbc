/*
 * Holds the monitor settings copied from a Builder, fixes the fields the ANR reporter fills and
 * lazily builds the ACRA crash configuration. That configuration sends silent JSON reports by POST
 * to CRASH_URL. It is made on the first getAcraConfig call from the context SdkManager holds, so
 * that context must be set by then. Every field except the cached ACRA configuration is final once
 * build runs, and getVolleyConfig returns this same object.
 */
package com.lanrovan.android.monitorsdk.config;

import android.app.Application;

import com.lanrovan.android.monitorsdk.data.MonitorType;
import com.lanrovan.android.monitorsdk.data.ReportField;
import com.lanrovan.lib.common.sdk.SdkManager;

import org.acra.ReportingInteractionMode;
import org.acra.config.ACRAConfiguration;
import org.acra.config.ACRAConfigurationException;
import org.acra.config.ConfigurationBuilder;
import org.acra.sender.HttpSender;

/**
 * What MonitorManager.init monitors and how it reports. Built with {@link Builder}.
 */
public class MonitorConfig {

    /** Where ACRA posts its crash reports: the monitor's log server. */
    static final String CRASH_URL = "https://common.example/client/api/logs";

    private final boolean enabled;
    private final boolean debug;
    private final long startTime;
    private final String[] bootActivities;
    private final ReporterConfig anrConfig;
    private final ReporterConfig reporterConfig;
    /**
     * Stays null until a build succeeds.
     */
    private ACRAConfiguration acraConfig;

    private MonitorConfig(Builder builder) {
        enabled = builder.enabled;
        debug = builder.debug;
        startTime = builder.startTime;
        bootActivities = builder.bootActivities;
        anrConfig = new ReporterConfig(ReportField.CUSTOM_DATA, ReportField.APP_MODE, ReportField.PACKAGE_NAME,
                ReportField.VERSION, ReportField.PHONE_MODEL, ReportField.BRAND, ReportField.DEVICE_ID);
        // The general reporter uses the same field list object as the ANR reporter, so both fill
        // the same seven fields.
        reporterConfig = anrConfig;
    }

    /**
     * Logging follows the debug flag, not the enabled flag.
     */
    public boolean isLogEnabled() {
        return debug;
    }

    public boolean isGlobalEnabled() {
        return enabled;
    }

    public long getStartTime() {
        return startTime;
    }

    public String[] getBootActivities() {
        return bootActivities;
    }

    /** Every monitor type is on while the monitor is enabled. */
    public boolean isEnabled(MonitorType type) {
        return enabled;
    }

    /** Null when the configuration can't be built (ACRA then is not started). */
    public synchronized ACRAConfiguration getAcraConfig() {
        // The check runs inside the synchronized method, so concurrent first calls build the
        // configuration only once.
        if (acraConfig == null) {
            try {
                // The application context is cast to Application because ConfigurationBuilder
                // takes one.
                Application app = (Application) SdkManager.getInstance().getContext().getApplicationContext();
                acraConfig = new ConfigurationBuilder(app)
                        .setFormUri(CRASH_URL)
                        .setHttpMethod(HttpSender.Method.POST)
                        .setReportType(HttpSender.Type.JSON)
                        .setReportingInteractionMode(ReportingInteractionMode.SILENT)
                        .setCustomReportContent(org.acra.ReportField.REPORT_ID, org.acra.ReportField.APP_VERSION_CODE,
                                org.acra.ReportField.PACKAGE_NAME,
                                org.acra.ReportField.PHONE_MODEL, org.acra.ReportField.BRAND,
                                org.acra.ReportField.ANDROID_VERSION, org.acra.ReportField.STACK_TRACE,
                                org.acra.ReportField.USER_CRASH_DATE, org.acra.ReportField.CUSTOM_DATA)
                        // the system ends the app after the report is written
                        .setAlsoReportToAndroidFramework(true)
                        .build();
            } catch (ACRAConfigurationException e) {
                // The failure is not cached: this call returns null and the next call tries to
                // build again.
                return null;
            }
        }
        return acraConfig;
    }

    /** The network monitor reads the same configuration. */
    public MonitorConfig getVolleyConfig() {
        return this;
    }

    public ReporterConfig getAnrConfig() {
        return anrConfig;
    }

    public ReporterConfig getReporterConfig() {
        return reporterConfig;
    }

    /**
     * Unset fields keep their Java defaults: disabled, no debug logging, a start time of 0 and
     * null boot activities.
     */
    public static class Builder {
        private boolean enabled;
        private boolean debug;
        private long startTime;
        private String[] bootActivities;

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        /**
         * Each build makes a new config with its own ANR field list, so the builder can be used
         * again.
         */
        public MonitorConfig build() {
            return new MonitorConfig(this);
        }
    }
}
