/*
 * Routes monitoring records to one cached reporter per monitor type and runs the pipeline on an
 * AsyncTask. init must supply the config and context before the first report, because reporters
 * are built lazily from them on the first use of each type. report is synchronized, so only one
 * thread at a time reads or fills the cache.
 */
package com.lanrovan.android.monitorsdk.reporter;

import android.content.Context;
import android.os.AsyncTask;

import com.lanrovan.android.monitorsdk.MonitorManager;
import com.lanrovan.android.monitorsdk.config.MonitorConfig;
import com.lanrovan.android.monitorsdk.data.MonitorType;
import com.lanrovan.android.monitorsdk.data.ReportData;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>描述：上报器管理类</p >
 */
public class ReporterManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile ReporterManager instance;

    /**
     * Lazily filled cache. Only the ANR, custom-error, network and performance types get an entry,
     * each with its own reporter instance.
     */
    private Map<MonitorType, BaseReporter> reporters = new HashMap<>();

    private MonitorConfig config;

    private Context context;

    private ReporterManager() {

    }

    public static ReporterManager getInstance() {
        if (instance == null) {
            synchronized (ReporterManager.class) {
                if (instance == null) {
                    instance = new ReporterManager();
                }
            }
        }
        return instance;
    }

    public void init(MonitorConfig config, Context context) {
        this.config = config;
        this.context = context;
    }

    public synchronized void report(MonitorType monitorField, final ReportData data, final Map<String, String> customData) {
        try {
            // Nothing is reported while MonitorManager.monitorOpen is false.
            if (!MonitorManager.monitorOpen) {
                return;
            }

            if (monitorField == null || data == null) {
                return;
            }

            BaseReporter reporter = null;
            // A cached reporter takes new custom data only when it is non-null, so passing null
            // keeps the custom data it already has.
            if (reporters.get(monitorField) != null) {
                reporter = reporters.get(monitorField);
                if (customData != null) {
                    reporter.setCustomData(customData);
                }
            } else {
                // ANR and custom errors both use the ANR config but get separate AnrReporter
                // instances, one under each type key.
                if (monitorField == MonitorType.MONITOR_ANR || monitorField == MonitorType.MONITOR_CUSTOM_ERROR) {
                    reporter = new AnrReporter(context, config.getAnrConfig(), customData);
                    reporters.put(monitorField, reporter);
                } else if (monitorField == MonitorType.MONITOR_NETWORK) {
                    reporter = new NetReporter(context, config.getReporterConfig(), customData);
                    reporters.put(monitorField, reporter);
                } else if (monitorField == MonitorType.MONITOR_PERFORMANCE) {
                    reporter = new PerformanceReporter(context, config.getReporterConfig());
                    reporters.put(monitorField, reporter);
                }
            }

            final BaseReporter finalReporter = reporter;
            // The pipeline runs on the AsyncTask thread after this method returns, so the catch
            // below covers only the setup done here.
            AsyncTask sendReportTask = new AsyncTask<ReportData,Void,Void>() {
                    @Override
                    protected Void doInBackground(ReportData... params) {
                        finalReporter.report(params[0]);
                        return null;
                    }
                }.execute(data);

        } catch (Throwable t) {
            //not take care for this
        }

    }



}
