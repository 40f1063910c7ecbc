/*
 * Builds GET requests whose URL is a path plus a map of query parameters, form-encoded in a chosen
 * charset (UTF-8 unless changed); getUrl recomputes the string from the current fields on every
 * call.
 */
package com.lanrovan.lib.wacvolley.builder;

import com.android.volley.Request;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class UrlQueryRequestBuilder<T> extends RequestBuilder<T> {

    private String httpPath;
    private Map<String, String> queryParams;
    private String contentEncoding = "UTF-8";
    private boolean shouldEncodeUrl = true;

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    @Override
    public String getUrl() {
        return getUrlWithQueryString(shouldEncodeUrl, httpPath, queryParams, contentEncoding);
    }

    public UrlQueryRequestBuilder<T> setContentEncoding(String encoding) {
        contentEncoding = encoding;
        return this;
    }

    public UrlQueryRequestBuilder<T> setShouldEncodeUrl(boolean result) {
        shouldEncodeUrl = result;
        return this;
    }

    public UrlQueryRequestBuilder<T> setHttpPath(String httpPath) {
        this.httpPath = httpPath;
        return this;
    }

    public UrlQueryRequestBuilder<T> setQueryParams(Map<String, String> params) {
        queryParams = params;
        return this;
    }

    /**
     * Returns null for a null path. Spaces in the path become %20 only when shouldEncodeUrl is
     * true, and other characters are left as given. Parameters are joined with '&' if the path
     * already holds a '?', else with '?'; for example path "a/b?x=1" with {y: "2 3"} gives
     * "a/b?x=1&y=2+3".
     */
    public static String getUrlWithQueryString(boolean shouldEncodeUrl, String url, Map<String, String> params, String encoding) {
        if (url == null) {
            return null;
        }
        if (shouldEncodeUrl) {
            url = url.replace(" ", "%20");
        }

        if (params != null) {
            String paramString = URLEncodedUtils.format(getParamsList(params), encoding);
            // An empty parameter map formats to an empty string, so no separator is appended.
            if (!paramString.equals("") && !paramString.equals("?")) {
                url += url.contains("?") ? "&" : "?";
                url += paramString;
            }
        }

        return url;
    }

    /**
     * Converts Map to a list of NameValuePair.
     */
    protected static List<BasicNameValuePair> getParamsList(Map<String, String> params) {
        List<BasicNameValuePair> lparams = new LinkedList<BasicNameValuePair>();
        // Pairs follow the map's iteration order, so a HashMap gives no fixed parameter order in
        // the URL.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            lparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return lparams;
    }
}
