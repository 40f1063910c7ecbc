/*
 * Converts a Volley error into one whose message is a localized app string, chosen by the error's
 * class. The first matching branch wins, so a subclass must be tested before its parent. Types it
 * does not know pass through unchanged, and most branches need AppContextHolder to be initialised.
 */
package com.lanrovan.lib.extension.remote.protocol.msgpack;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lanrovan.lib.extension.R;
import com.lanrovan.lib.extension.app.AppContextHolder;
import com.lanrovan.lib.extension.remote.RemoteException;
import com.lanrovan.lib.wacvolley.toolbox.MaintenanceUtils;

/**
 * 服务器请求异常错误信息映射
 */
public class VolleyErrorMapper {
    /**
     * 映射错误信息
     */
    public static VolleyError mapError(VolleyError volleyError) {
        // Starts as the input, so an unmatched type is returned as it came in.
        VolleyError error = volleyError;
        if (volleyError == null) {
            error = null;
        } else if (volleyError instanceof TimeoutError) {
            // Timeouts become a RemoteException rather than a plain VolleyError, so they can still
            // be told apart by type.
            error = new RemoteException(AppContextHolder.getAppContext().getString(R.string.server_connect_timeout));
        } else if (volleyError instanceof AuthFailureError) {
            // Stays an AuthFailureError so callers can still detect auth failures by type.
            error = new AuthFailureError(AppContextHolder.getAppContext().getString(R.string.server_auth_failed));
        } else if (volleyError instanceof ServerError) {
            ServerError server_error_response = (ServerError) volleyError;
            // A server maintenance reply keeps the server's own text; any other server error gets
            // the generic message.
            if (MaintenanceUtils.isMaintenance(server_error_response)) {
                error = new VolleyError(MaintenanceUtils.getMaintenanceContent(server_error_response));
            } else {
                error = new VolleyError(AppContextHolder.getAppContext().getString(R.string.server_error_response));
            }
        } else if (volleyError instanceof NoConnectionError) {
            // NoConnectionError is tested before NetworkError, its parent in Volley, so this
            // branch can be reached; a message containing "No authentication" is treated as an
            // auth failure.
            if (volleyError.getMessage() != null && volleyError.getMessage().contains("No authentication")) {
                error = new AuthFailureError(AppContextHolder.getAppContext().getString(R.string.server_auth_failed));
            } else {
                error = new VolleyError(AppContextHolder.getAppContext().getString(R.string.server_connect_failed));
            }
        } else if (volleyError instanceof NetworkError) {
            // Other network failures share the connect-failed text.
            error = new VolleyError(AppContextHolder.getAppContext().getString(R.string.server_connect_failed));
        } else if (volleyError instanceof ParseError) {
            // This includes the ParseError that MsgpackResponseParser builds when decoding fails.
            error = new VolleyError(AppContextHolder.getAppContext().getString(R.string.server_parse_response_failed));
        }
        return error;
    }
}
