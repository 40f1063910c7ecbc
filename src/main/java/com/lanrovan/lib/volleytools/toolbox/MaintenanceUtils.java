/*
 * Detects a server-maintenance reply, meaning status 503 carrying an X-Maintenance header with any
 * value. The check works from a raw response, from a status plus header map, or from a Volley
 * error. It then pulls the message to show from a maintenance meta tag in the reply's HTML,
 * falling back to a fixed message. The error overloads unwrap networkResponse and reuse the
 * NetworkResponse check.
 */
package com.lanrovan.lib.volleytools.toolbox;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 服务器维护工具
 *
 */
public final class MaintenanceUtils {

    private MaintenanceUtils() {

    }

    private static final String HEADER_MAINTENANCE = "X-Maintenance";

    /**
     * 判断服务器是否正在维护
     *
     * @param response response
     */
    public static boolean isMaintenance(NetworkResponse response) {
        // Both parts are required: a 503 without the header, or the header on any other status, is
        // not maintenance.
        return response != null && response.statusCode == 503 && response.headers != null
                && response.headers.containsKey(HEADER_MAINTENANCE);
    }

    /**
     * 判断服务器是否正在维护
     *
     * @param httpCode http code
     * @param header   header
     */
    public static boolean isMaintenance(int httpCode, Map<String, String> header) {
        return httpCode == 503 && header != null && header.containsKey(HEADER_MAINTENANCE);
    }

    /**
     * 判断服务器是否正在维护
     *
     * @param serverError server error
     * @return 是否维护
     */
    public static boolean isMaintenance(ServerError serverError) {
        if (serverError == null) {
            return false;
        }
        return isMaintenance(serverError.networkResponse);
    }

    public static boolean isMaintenance(VolleyError volleyError) {
        // Only ServerError instances count, so any other VolleyError, even one carrying a 503
        // response, yields false.
        return volleyError != null && volleyError instanceof ServerError 
                ? isMaintenance(volleyError.networkResponse) : false;
    }
    

    /**
     * 得到服务维护的内容
     *
     * @param htmlStr html str
     * @return 服务维护的内容
     */
    public static String getMaintenanceContent(String htmlStr) {
        String content = "";
        // The pattern expects name before content, in double quotes, matched case-insensitively,
        // and the group stops at the next quote. For example, <META name="maintenance"
        // content="back soon"> gives "back soon".
        Pattern p = Pattern.compile("<meta name=\"maintenance\" content=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
        Matcher matcher = p.matcher(htmlStr);
        // Only the first matching tag is used.
        if (matcher.find()) {
            content = matcher.group(1);
        }
        // An empty content attribute falls back to the default message, just as a missing tag
        // does.
        if (TextUtils.isEmpty(content)) {
            content = "服务维护中, 请稍后再试";
        }
        return content;
    }

    /**
     * 得到服务维护的内容
     *
     * @param serverError server error
     * @return 服务维护的内容
     */
    public static String getMaintenanceContent(ServerError serverError) {
        String content = "";
        try {
            if (serverError.networkResponse == null) {
                content = "服务维护中, 请稍后再试";
            } else {
                // The body is decoded as UTF-8 whatever charset the response declares.
                String htmlStr = new String(serverError.networkResponse.data, "UTF-8"); 
                content = getMaintenanceContent(htmlStr);
            }
        } catch (UnsupportedEncodingException ignore) {

        }
        return content;
    }

}
