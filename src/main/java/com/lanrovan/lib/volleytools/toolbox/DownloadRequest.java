/*
 * Describes a Volley download request that can resume. Chained setters on one instance store the
 * target path, resume flag, headers, body, params and listeners, and the network layer reads them
 * back through the overridden getters. When resuming, getHeaders asks for only the bytes after
 * what the target file already holds. The reply body is decoded to text and handed to the response
 * listener on delivery, while onDownloadProgress forwards counts to the progress listener.
 */
package com.lanrovan.lib.volleytools.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载Request.
 *<pre>
 * 功能说明:
 * 1. 断点续传时根据目标文件长度添加Range header
 *</pre>
 */
public class DownloadRequest extends Request<String> {

    /**
     * Null means Volley's default priority is used.
     */
    private Priority priority;

    private Response.Listener<String> responseListener;

    private ProgressListener<String> progressListener;

    private Map<String, String> headers;

    private Map<String, String> params;

    private String bodyContentType;

    private byte[] body;

    /**
     * Path of the local file, read only by getHeaders and only while isResume is set, to measure
     * how many bytes are already present.
     */
    private String target;

    private boolean isResume;

    public DownloadRequest(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);

    }

    public String getTarget() {
        return target;
    }

    public boolean isResume() {
        return isResume;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed = null;
        try {
            // The charset comes from the Content-Type header, with Volley falling back to
            // ISO-8859-1 when none is given. An unsupported charset name drops to the platform
            // default in the catch branch.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        // The cache entry is built from the reply's headers, so normal HTTP caching rules apply to
        // the decoded text.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (responseListener != null) {
            responseListener.onResponse(response);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A fresh map is built on every call, so the Range value follows the file's current length
        // at the moment the request is sent.
        Map<String, String> downloadHeaders = new HashMap<String, String>();
        if (isResume) {
            File file = new File(target);
            long fileLen = file.length();
            // A missing or empty file has length 0, so no Range is sent and the download starts
            // from the beginning. For example, a 1024-byte file yields "bytes=1024-".
            if (fileLen > 0) {
                downloadHeaders.put("Range", "bytes=" + fileLen + "-");
            }
        }

        if (headers != null && headers.size() > 0) {
            // Caller headers are added after Range, so a caller-supplied Range replaces the
            // computed one.
            downloadHeaders.putAll(headers);
        }

        return downloadHeaders;
    }

    @Override
    public Priority getPriority() {
        return priority != null ? priority : super.getPriority();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Without an explicit body, Volley's default encodes getParams() as a form body, or sends
        // no body when params are null.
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

    public DownloadRequest setProgressListener(ProgressListener<String> progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    public DownloadRequest setResponseListener(Response.Listener<String> responseListener) {
        this.responseListener = responseListener;
        return this;
    }

    public DownloadRequest setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest setBody(byte[] body) {
        this.body = body;
        return this;
    }

    public DownloadRequest setBodyContentType(String bodyContentType) {
        this.bodyContentType = bodyContentType;
        return this;
    }

    public DownloadRequest setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    /**
     * count is passed on as the total and current as the progress so far. Nothing happens when no
     * progress listener is set.
     */
    public void onDownloadProgress(long count, long current) {
        if (progressListener != null) {
            progressListener.onProgress(this, count, current);
        }
    }
}
