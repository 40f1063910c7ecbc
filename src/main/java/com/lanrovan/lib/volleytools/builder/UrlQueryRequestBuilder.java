/*
 * Builds GET requests whose URL is a base path plus a query string made from a parameter map. The
 * base class's build calls getUrl, which appends the parameters encoded in the chosen charset.
 * getUrlWithQueryString is static and can be used on its own.
 */
package com.lanrovan.lib.volleytools.builder;

import com.android.volley.Request;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class UrlQueryRequestBuilder<T> extends RequestBuilder<T> {
    
    private String httpPath;
    private Map<String, String> queryParams;
    /**
     * UTF-8 unless setContentEncoding changes it.
     */
    private String contentEncoding = HTTP.UTF_8;
    private boolean shouldEncodeUrl = true;
    
    @Override
    protected int getMethod() {
        // Always GET; RequestBuilder offers no method setter.
        return Request.Method.GET;
    }

    @Override
    protected String getUrl() {
        return getUrlWithQueryString(shouldEncodeUrl, httpPath, queryParams, contentEncoding);
    }
    
    public UrlQueryRequestBuilder<T> setContentEncoding(String encoding) {
        this.contentEncoding = encoding;
        return this;
    }
    
    public UrlQueryRequestBuilder<T> setShouldEncodeUrl(boolean shouldEncodeUrl) {
        this.shouldEncodeUrl = shouldEncodeUrl;
        return this;
    }
    
    public UrlQueryRequestBuilder<T> setHttpPath(String httpPath) {
        this.httpPath = httpPath;
        return this;
    }
    
    public UrlQueryRequestBuilder<T> setQueryParams(Map<String, String> params) {
        this.queryParams = params;
        return this;
    }
    
    public static String getUrlWithQueryString(boolean shouldEncodeUrl, String url, Map<String, String> params, String contentEncoding) {
        if (url == null) {
            return null;
        }

        if (shouldEncodeUrl) {
            // Only spaces are replaced; every other character in the path is left as given.
            url = url.replace(" ", "%20");
        }

        if (params != null) {
            String paramString = URLEncodedUtils.format(getParamsList(params), contentEncoding);
            // An empty map formats to "", so nothing, not even "?", is appended.
            if (!paramString.equals("") && !paramString.equals("?")) {
                url += url.contains("?") ? "&" : "?";
                url += paramString;
            }
        }

        return url;
    }
    
    protected static List<BasicNameValuePair> getParamsList(Map<String, String> params) {
        List<BasicNameValuePair> lparams = new LinkedList<BasicNameValuePair>();
        // Parameters keep the map's iteration order, so a HashMap gives no fixed order in the
        // query string.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            lparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return lparams;
    }

}
