/*
 * Downloads a resource as a Volley request whose body is decoded to a string for the response
 * listener, while the raw NetworkResponse and progress counts go to their own listeners when
 * callers invoke onRawResponse and onDownloadProgress. With resume on, getHeadersInner adds a
 * Range header that starts at the current length of the target file. Priority, body, content type
 * and form params use their stored values when set and otherwise fall back to Volley's defaults.
 */
package com.lanrovan.lib.wacvolley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class DownloadRequest extends WacRequest<String> {

    /**
     * Path of the local file; with resume on, its current length sets the Range start.
     */
    private String target;

    private Map<String, String> params;

    private boolean isResume;

    private Response.Listener<String> responseListener;
    private Response.Listener<NetworkResponse> rawResponseListener;

    private Priority priority;

    private byte[] body;

    private String bodyContentType;

    private ProgressListener<String> progressListener;

    public DownloadRequest(int method, String url, WacErrorListener errorListener) {
        super(method, url, errorListener);
    }

    public String getTarget() {
        return target;
    }

    public boolean isResume() {
        return isResume;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Decodes with the charset named in the response headers; if that name is unsupported,
            // the platform default charset is used instead.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        // The cache entry is derived from the response headers, so caching follows the server's
        // directives whenever the request allows caching.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (responseListener != null) {
            responseListener.onResponse(response);
        }
    }

    @Override
    void getHeadersInner() {
        // target must be set whenever resume is on, because its file length is read here.
        if (isResume) {
            Map<String, String> headers = new HashMap<String, String>();
            File file = new File(target);
            long rangeStart = file.length();
            // A missing or empty file has length 0 and sends no Range, so the download starts from
            // the beginning; a 2048-byte partial file sends "bytes=2048-".
            if (rangeStart > 0) {
                headers.put("Range", "bytes=" + rangeStart + "-");
            }
            addHeaders(headers);
        }
    }

    @Override
    public Request.Priority getPriority() {
        // Falls back to the Volley default until setPriority is called.
        return priority != null ? priority : super.getPriority();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Read by Volley's default getBody when no explicit body is set; a null map sends no form
        // body.
        return params;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Explicit body bytes take precedence over form-encoded params.
        return body != null ? body : super.getBody();
    }

    @Override
    public String getBodyContentType() {
        return bodyContentType != null ? bodyContentType : super.getBodyContentType();
    }

    public DownloadRequest setTarget(String target) {
        this.target = target;
        return this;
    }

    public DownloadRequest setResume(boolean isResume) {
        this.isResume = isResume;
        return this;
    }

    public DownloadRequest setProgressListener(ProgressListener<String> listener) {
        progressListener = listener;
        return this;
    }

    public DownloadRequest setRawResponseListener(Response.Listener<NetworkResponse> listener) {
        this.rawResponseListener = listener;
        return this;
    }

    public DownloadRequest setResponseListener(Response.Listener<String> listener) {
        responseListener = listener;
        return this;
    }

    public DownloadRequest setHeaders(Map<String, String> headers) {
        // Passes the map to addHeaders instead of storing it, unlike RequestBuilder.setHeaders.
        this.addHeaders(headers);
        return this;
    }

    public DownloadRequest setPriority(Request.Priority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest setBody(byte[] body) {
        this.body = body;
        return this;
    }

    public DownloadRequest setBodyContentType(String contentType) {
        this.bodyContentType = contentType;
        return this;
    }

    public DownloadRequest setParams(Map<String, String> newParams) {
        this.params = newParams;
        return this;
    }

    /**
     * Forwards the counts to the progress listener with this request as the source; callers pass
     * the total and the amount received so far.
     */
    public void onDownloadProgress(long count, long current) {
        if (progressListener != null) {
            progressListener.onProgress(this, count, current);
        }
    }

    /**
     * Hands the undecoded NetworkResponse, headers included, to its own listener, separate from
     * the decoded string that deliverResponse passes on.
     */
    public void onRawResponse(NetworkResponse response) {
        if (rawResponseListener != null) {
            rawResponseListener.onResponse(response);
        }
    }

}
