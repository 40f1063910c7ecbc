/*
 * Copies each field of a report into a new JSONObject, keyed by the field's enum constant name and
 * holding its string value. Any JSON error is wrapped in a checked exception that keeps the cause.
 */
package com.lanrovan.android.monitorsdk.crash.util;

import com.lanrovan.android.monitorsdk.data.ReportData;
import com.lanrovan.android.monitorsdk.data.ReportField;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Turns a monitor report into JSON, one string member per field named after it.
 */
public final class JSONReportBuilder {

    private JSONReportBuilder() {
    }

    public static JSONObject buildJSONReport(ReportData data) throws JSONReportException {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<ReportField, String> entry : data.entrySet()) {
                // In org.json, putting a null value removes the key, so fields with null values
                // are left out of the result.
                json.put(entry.getKey().name(), entry.getValue());
            }
        } catch (JSONException e) {
            throw new JSONReportException("Could not create JSON object for key", e);
        }
        return json;
    }

    public static class JSONReportException extends Exception {
        public JSONReportException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
