package com.lanrovan.android.monitorsdk.config;

import com.lanrovan.android.monitorsdk.data.ReportField;

/**
 * The fields a reporter fills into every report it sends.
 */
public class ReporterConfig {

    private final ReportField[] reportFields;

    public ReporterConfig(ReportField... reportFields) {
        this.reportFields = reportFields;
    }

    public ReportField[] getReportFields() {
        return reportFields;
    }
}
