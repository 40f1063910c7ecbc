/*
 * Gathers an error code and a bundle's base URL and JSON through chained with calls, then sends
 * them as one "NeutronError" event through Point.logEvent. Call the with methods before report;
 * empty fields are left out of the event.
 */
package com.lanrovan.android.neutron.report;

import android.text.TextUtils;

import com.jalvotra.point.Point;
import com.lanrovan.android.neutron.bundle.ErrorCode;
import com.lanrovan.android.neutron.bundle.NeutronBundle;

import java.util.HashMap;
import java.util.Map;

public class ErrorReporter {

    /**
     * The map is a field and is never cleared, so calling report again sends the earlier entries
     * too.
     */
    Map<String, String> params = new HashMap<>();
    private ErrorCode errorInfo;
    private String parameters;
    private String source;

    public ErrorReporter withErrorCode(ErrorCode errorInfo) {
        this.errorInfo = errorInfo;
        return this;
    }

    public ErrorReporter withBundle(NeutronBundle bundle) {
        // The bundle and its params must be non-null here, or this throws NullPointerException.
        source = bundle.getBaseUrl();
        parameters = bundle.getParams().getJson();
        return this;
    }

    public void report() {
        if (errorInfo != null) {
            // The code is sent as text, for example "404".
            params.put("code", String.valueOf(errorInfo.getCode()));
            params.put("message", errorInfo.getMessage());
        }

        if (!TextUtils.isEmpty(source)) {
            params.put("source", source);
        }

        if (!TextUtils.isEmpty(parameters)) {
            params.put("parameters", parameters);
        }

        Point.logEvent("NeutronError", params);
    }
}
