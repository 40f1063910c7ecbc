/*
 * Detects a server maintenance response and extracts the notice to show the user. A response
 * counts as maintenance only when it has status 503 and carries the X-Maintenance header, and the
 * overloads for status and headers, NetworkResponse, ServerError and VolleyError all reduce to
 * that test. The notice is read from a maintenance meta tag in the body decoded as UTF-8, falling
 * back to a fixed default message.
 */
package com.lanrovan.lib.wacvolley.toolbox;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 对调整系统进行升级维护之类的操作时，展现给用户的提示
 */
public final class MaintenanceUtils {
	private static final String HEADER_MAINTENANCE = "X-Maintenance";

    private MaintenanceUtils() {

    }

    /**
     * 判断返回的Response msg是否为系统维护
     */
    public static boolean isMaintenance(NetworkResponse response) {
        // Both a 503 status and the presence of the X-Maintenance header are required; the
        // header's value is not checked, and any other status returns false.
        return response != null 
        		&& response.statusCode == 503 
        		&& response.headers != null
                && response.headers.containsKey(HEADER_MAINTENANCE);
    }

    /**
     * 判断返回的Response msg是否为系统维护
     */
    public static boolean isMaintenance(int statusCode, Map<String, String> headers) {
        return statusCode == 503 && headers != null && headers.containsKey(HEADER_MAINTENANCE);
    }    
    
    public static boolean isMaintenance(ServerError serverError) {
    	return serverError == null ? false : isMaintenance(serverError.networkResponse);
    }
    
    public static boolean isMaintenance(VolleyError volleyError) {
    	// instanceof is false for null, so only a ServerError reaches the response check.
    	return volleyError != null && volleyError instanceof ServerError ? isMaintenance(volleyError.networkResponse) : false ;
    }

    /**
     * 获取对系统维护提示信息
     */
    public static String getMaintenanceContent(String htmlStr) {
    	String content = "";
    	// Matches the first meta tag whose name attribute comes before its content attribute,
    	// ignoring case; the captured group is the text between the quotes, so content="back soon"
    	// gives "back soon".
    	Pattern p = Pattern.compile( "<meta name=\"maintenance\" content=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    	// htmlStr must be non-null, because the matcher is built from it.
    	Matcher matcher = p.matcher(htmlStr);
    	if (matcher.find()) {
    		content = matcher.group(1);
    	}
    	if (TextUtils.isEmpty(content)) {
			content = "服务维护中, 请稍后再试";
		}
        return content;
    }
    
    public static String getMaintenanceContent(ServerError serverError) {
        String content = "";
        try {
        	// serverError itself must be non-null; an error without a network response gets the
        	// default notice.
        	if (serverError.networkResponse == null) {
        		content = "服务维护中, 请稍后再试";
        	}
        	else {
        		String htmlStr = new String(serverError.networkResponse.data, "UTF-8");
        		content = getMaintenanceContent(htmlStr);
        	}
        } catch (UnsupportedEncodingException e) {}
        return content;
    }

}
