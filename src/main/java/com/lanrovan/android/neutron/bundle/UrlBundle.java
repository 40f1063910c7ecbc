/*
 * Parses a jump URL once, in the constructor, and records the outcome in parseResult instead of
 * throwing. A URL counts only with the scheme "nt"; its query is copied into BundleParams both as
 * a map and as JSON. Later setters replace the JSON, add requestCode to the map and wrap the
 * callback. The router and RewriteConfig read the results back through the getters.
 */
package com.lanrovan.android.neutron.bundle;

import android.app.Activity;
import android.net.Uri;

import com.lanrovan.android.neutron.util.UrlUtils;
import com.lanrovan.lib.common.log.Logger;

import java.util.Set;

/**
 * uri包装类，调用端使用key-value的方式传递过来，需要将query转换为key-value的方式提供给外部调用
 *
 */
public class UrlBundle implements NeutronBundle {

    /**
     * Stays Uri.EMPTY when the URL is null or empty, so getUri never returns null.
     */
    private Uri uri = Uri.EMPTY;
    private NeutronCallBack callBack;
    private BundleParams params;
    private ParseResult parseResult = ParseResult.PARSE_OK;
    private Activity activity;

    public UrlBundle(String url) {
        params = new BundleParams();
        if (UrlUtils.isEmpty(url)) {
            Logger.error("BaseBundle", "传入空URL");
            parseResult = ParseResult.URL_ERROR;
        } else {
            uri = Uri.parse(url);
            if (!"nt".equals(uri.getScheme())) {
                Logger.error("BaseBundle", "传入非统跳URL:" + url);
                this.parseResult = ParseResult.URL_ERROR;
            } else {
                try {
                    // getQueryParameterNames throws UnsupportedOperationException on an opaque URI
                    // such as "nt:abc"; the catch marks the bundle URL_ERROR, not PARAMETER_ERROR.
                    parseQuery(uri);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("BaseBundle", "url:" + url + "参数错误");
                    this.parseResult = ParseResult.URL_ERROR;
                }
            }
        }
    }

    /**
     * Uri的query解析方法，以json方法提供给调用端进行使用
     */
    private void parseQuery(Uri url) {
        Set<String> keys = url.getQueryParameterNames();

        for (String key : keys) {
            // getQueryParameter gives only the first value of a repeated key, so "?b=2&b=3" stores
            // b=2 in the map, while the JSON keeps both values.
            params.put(key, url.getQueryParameter(key));
        }

        params.setJson(UrlUtils.toJsonString(url));
    }

    @Override
    public void setActivity(Activity context) {
        activity = context;
    }

    @Override
    public void putRequestCode(int requestCode) {
        // Stored as text, so putRequestCode(5) leaves "5" under the key "requestCode".
        params.put("requestCode", String.valueOf(requestCode));
    }

    @Override
    public void setJson(String object) {
        params.setJson(object);
    }

    @Override
    public void setCallBack(NeutronCallBack callBack) {
        // An existing wrapper is kept as is, so passing a bundle's own callback on, as
        // RewriteConfig does, does not nest wrappers; null is wrapped too, which makes getCallBack
        // non-null after this call.
        if (callBack instanceof CallBackWrapper) {
            this.callBack = callBack;
        } else {
            this.callBack = new CallBackWrapper(callBack);
        }
    }

    @Override
    public ParseResult getParseResult() {
        return parseResult;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public BundleParams getParams() {
        return params;
    }

    @Override
    public NeutronCallBack getCallBack() {
        return callBack;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public String getBaseUrl() {
        return uri.getScheme() + "://" + uri.getHost() + uri.getPath();
    }
}
