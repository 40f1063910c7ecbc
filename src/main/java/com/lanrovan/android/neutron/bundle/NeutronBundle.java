/*
 * Contract for a dispatch request: the target URI, its arguments, the launching Activity, a
 * request code and a callback. setCallback only forwards to setCallBack, so callers may use either
 * spelling.
 */
package com.lanrovan.android.neutron.bundle;

import android.app.Activity;
import android.net.Uri;

/**
 * 资源包装类
 */
public interface NeutronBundle {

    void setActivity(Activity context);

    void putRequestCode(int requestCode);

    void setJson(String object);

    void setCallBack(NeutronCallBack callBack);

    default void setCallback(NeutronCallBack callBack) {
        setCallBack(callBack);
    }

    ParseResult getParseResult();

    Activity getActivity();

    BundleParams getParams();

    NeutronCallBack getCallBack();

    Uri getUri();

    String getBaseUrl();

    /**
     * Outcome of parsing the URL when the bundle is built; UrlBundle starts at PARSE_OK and only
     * ever moves to URL_ERROR.
     */
    enum ParseResult {
        URL_ERROR,
        PARAMETER_ERROR,
        PARSE_OK,
    }
}
