/*
 * Wraps an existing Volley ResponseDelivery so that every response and error still reaches it, and
 * also turns delivered errors into netError reports. When the device has a network, postError
 * builds a ReportData with the request URL, the active network type, the error's stack trace and
 * that trace's hash, and hands it to ReporterManager as a performance record. Requests whose URL
 * contains the logs or getAppSwitch endpoint are skipped, so failures on the reporting path do not
 * produce further reports.
 */
package com.lanrovan.android.monitorsdk.network;

import android.content.Context;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ResponseDelivery;
import com.android.volley.VolleyError;
import com.lanrovan.android.monitorsdk.MonitorManager;
import com.lanrovan.android.monitorsdk.config.MonitorConfig;
import com.lanrovan.android.monitorsdk.data.MonitorType;
import com.lanrovan.android.monitorsdk.data.ReportData;
import com.lanrovan.android.monitorsdk.data.ReportField;
import com.lanrovan.android.monitorsdk.g.LogUtil;
import com.lanrovan.android.monitorsdk.g.ReportUtils;
import com.lanrovan.android.monitorsdk.reporter.ReporterManager;

import java.util.HashMap;
import java.util.Map;

public class ProxyVolleyDelivery implements ResponseDelivery {

    private ResponseDelivery delegate;
    private MonitorConfig config;
    private Map<String,Integer> pendingErrors;
    private Context context;

    public ProxyVolleyDelivery(Context context,ResponseDelivery actual, MonitorConfig config) {
        this.delegate = actual;
        this.config = config;
        this.pendingErrors = new HashMap<>();
        this.context = context;
    }

    @Override
    public void postResponse(Request<?> request, com.android.volley.Response<?> response) {
        // With no delegate the response is dropped, so the app's listeners never see it.
        if (delegate != null) {
            delegate.postResponse(request, response);
        }
    }

    @Override
    public void postResponse(Request<?> request, Response<?> response, Runnable runnable) {
        if (delegate != null) {
            delegate.postResponse(request, response, runnable);
        }
    }

    @Override
    public void postError(Request<?> request, VolleyError error) {
        // The wrapped delivery runs first, so the app's error callback is posted whatever happens
        // in the reporting below.
        if (delegate != null) {
            delegate.postError(request, error);
        }
        // Errors raised while the device is offline are not reported.
        if (ReportUtils.isNetworkAvailable(context)) {
            try {
                String url = request.getUrl();
                // A null URL passes this check and is reported with a null URL field; otherwise
                // the URL must contain neither endpoint string.
                if (url == null || !url.contains("https://common.example/client/api/logs") &&
                        !request.getUrl().contains("https://common.example/client/api/getAppSwitch")){
                    ReportData data = new ReportData();
                    data.put(ReportField.MONITOR_TYPE, "netError");
                    data.put(ReportField.URL, url);
                    NetworkInfo networkInfo = ReportUtils.getActiveNetworkInfo(MonitorManager.appContext);
                    if (networkInfo != null) {
                        data.put(ReportField.NET_STATE, networkInfo.getTypeName());
                    } else {
                        data.put(ReportField.NET_STATE, "unknown");
                    }
                    // Both fields are derived from the same VolleyError by ReportUtils.buildField;
                    // any exception while building or sending the report is swallowed by the catch
                    // below.
                    data.put(ReportField.RESPONSE_INFO, ReportUtils.buildField(ReportField.STACK_TRACE,error,null));
                    data.put(ReportField.RESPONSE_INFO_HASH, ReportUtils.buildField(ReportField.STACK_TRACE_HASH,error,null));
                    ReporterManager.getInstance().report(MonitorType.MONITOR_PERFORMANCE, data, null);
                    LogUtil.debug("NetMonitor","netError info send");
                    pendingErrors.remove(url);
                }
            } catch (Exception e) {
            }
        }
    }
}
