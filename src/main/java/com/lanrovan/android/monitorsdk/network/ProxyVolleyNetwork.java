/*
 * Wraps a Volley Network to time each request and report it. performRequest measures wall-clock
 * milliseconds around the delegate's call and writes debug logs. For URLs other than the SDK's
 * logs and getAppSwitch endpoints, it then sends a "net" record with the URL, the cost, the
 * session id from the Cookie header, the X-Trace-Id header and the active network type. A
 * VolleyError from the delegate propagates before any report is built, so a failed request
 * produces no net record here and the error travels on to the dispatcher's delivery.
 */
package com.lanrovan.android.monitorsdk.network;

import android.net.NetworkInfo;
import android.text.TextUtils;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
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

/**
 * 监控Volley网络请求信息
 */

public class ProxyVolleyNetwork implements Network {

    private Network delegate;
    private MonitorConfig config;
    private Map<String,Integer> counts;

    public ProxyVolleyNetwork(Network actual, MonitorConfig config) {
        this.delegate = actual;
        this.config = config;
        this.counts = new HashMap<>();
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        NetworkResponse response = null;
        // System.currentTimeMillis is wall-clock time, so a clock change during the request skews
        // the reported cost.
        long start = System.currentTimeMillis();
        if (request != null && !TextUtils.isEmpty(request.getUrl())){
            LogUtil.debug("NetMonitor",request.getUrl()+":request start");
        }
        if (delegate != null) {
            response = delegate.performRequest(request);
        }
        long finish = System.currentTimeMillis();
        if (request != null && !TextUtils.isEmpty(request.getUrl())){
            LogUtil.debug("NetMonitor",request.getUrl()+":request finish");
            LogUtil.debug("NetMonitor",request.getUrl()+":cost time:"+(finish-start));
            LogUtil.debug("NetMonitor",request.getUrl()+":response code "+response.statusCode);
        }
        if (request.getUrl() != null && !request.getUrl().contains("https://common.example/client/api/getAppSwitch") &&
                !request.getUrl().contains("https://common.example/client/api/logs")){
            // The cost is finish minus start; a request started at 1000 ms and finished at 1250 ms
            // is reported as 250.
            reportRequest("net", request, finish - start);
        }
        return response;
    }

    private void reportRequest(String type, Request request, long costTime) {
        try {
            ReportData data = new ReportData();
            data.put(ReportField.MONITOR_TYPE, type);
            data.put(ReportField.URL, request.getUrl());
            data.put(ReportField.COST_TIME, costTime + "");
            // Request.getHeaders can throw AuthFailureError; the outer catch then drops the whole
            // record without affecting the response returned to Volley.
            Map<String, String> headers = request.getHeaders();
            // Cookie parsing has its own catch, so a failure there only omits the session id and
            // the rest of the record is still sent.
            try {
                String cookie = headers.get("Cookie");
                String session_id = extractSessionId(cookie);
                if (!TextUtils.isEmpty(session_id)) {
                    data.put(ReportField.SESSION_ID, session_id);
                }
            } catch (Throwable e) {
                // ignore
            }
            // This is put even when the header is absent, in which case the value passed is null.
            data.put(ReportField.TRACE_ID, headers.get("X-Trace-Id"));
            NetworkInfo networkInfo = ReportUtils.getActiveNetworkInfo(MonitorManager.appContext);
            if (networkInfo != null) {
                data.put(ReportField.NET_STATE, networkInfo.getTypeName());
            } else {
                data.put(ReportField.NET_STATE, "unknown");
            }
            ReporterManager.getInstance().report(MonitorType.MONITOR_PERFORMANCE, data, null);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the value of the first session_id cookie, or an empty string when there is none,
     * which the caller treats as absent. Example: "a=1; session_id=abc ; b=2" splits on ';' into
     * items including " session_id=abc ", whose halves trim to the key session_id and the value
     * abc. An item whose value contains '=' splits into more than two parts and is skipped, as is
     * an item whose key, such as my_session_id, only contains the name.
     */
    private String extractSessionId(String cookie) {
        String session_id = "";
        if (TextUtils.isEmpty(cookie)) {
            return session_id;
        }
        String[] splits = cookie.split(";");
        if (splits != null
                && splits.length > 0) {
            for (String item : splits) {
                if (item.contains("session_id")) {
                    String[] sess = item.split("=");
                    if (sess.length == 2) {
                        String key = sess[0].trim();
                        if ("session_id".equals(key)) {
                            session_id = sess[1].trim();
                            break;
                        }
                    }
                }
            }
        }

        return session_id;
    }
}
