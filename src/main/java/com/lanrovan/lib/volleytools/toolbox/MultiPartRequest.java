/*
 * Uploads a multipart body as a Volley request and reports upload progress.
 * setUploadMultipartEntity hooks a listener onto the entity, so every write of the body calls
 * onUploadProgress with the total length and the bytes sent, which then reaches the caller's
 * ProgressListener. The reply is turned into T by the ResponseParser, and a missing parser or
 * thrown error becomes an error response. Headers and priority fall back to Volley's defaults when
 * unset, and the content type comes from the entity.
 */
package com.lanrovan.lib.volleytools.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

/**
 * 
 * MultipartRequest
 * <pre>
 *
 * 功能说明: 1. 上传文件, 可监听上传进度
 *
 * </pre>
 */
public class MultiPartRequest<T> extends Request<T> {

    private static final String PROTOCOL_CHARSET = "utf-8";
    private String protocolCharset = PROTOCOL_CHARSET;

    private Priority priority;

    private Response.Listener<T> responseListener;

    private ProgressListener<T> progressListener;

    private Map<String, String> headers;

    /**
     * Supplies the content type and carries the progress hook.
     */
    private UploadMultipartEntity mMultipartEntity;

    private ResponseParser<T> parser;

    public MultiPartRequest(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
    }

    /**
     * 设置http文件
     * 
     * @param entity
     */
    public void setUploadMultipartEntity(UploadMultipartEntity entity) {
        this.mMultipartEntity = entity;
        // A null entity clears the field but attaches no listener.
        if (entity != null)
            this.mMultipartEntity.setListener(new UploadMultipartEntity.ProgressListener() {
                // -1 marks a total not yet read; it is fetched on the first write, after the parts
                // are in place, and kept for later calls. For example, a 2048-byte body after 512
                // bytes sent gives onUploadProgress(2048, 512).
                long count = -1;

                @Override
                public void transferred(long num) {
                    // Reads the field rather than the parameter, so the length comes from whatever
                    // entity the request holds at that moment.
                    if (count == -1)
                        count = mMultipartEntity.getContentLength();
                    onUploadProgress(count, num);
                }
            });
    }

    public void onUploadProgress(long count, long current) {
        if (progressListener != null) {
            progressListener.onProgress(this, count, current);
        }
    }

    @Override
    public String getBodyContentType() {
        // Without an entity no content type is reported.
        return mMultipartEntity == null ? null : mMultipartEntity.getContentType().getValue();
    }

    public UploadMultipartEntity getMultipartEntity() {
        return mMultipartEntity;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;
        if (parser == null) {
            // A missing parser becomes an error response rather than an exception.
            result = Response.error(new VolleyError("has no parser!"));
        } else {
            try {
                result = parser.parse(response);
            } catch (Throwable e) {
                // Any Throwable from the parser is wrapped in ParseError and goes to the error
                // listener.
                result = Response.error(new ParseError(e));
            }
        }
        return result;
    }

    @Override
    protected void deliverResponse(T response) {
        if (responseListener != null) {
            responseListener.onResponse(response);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // When set, the caller's map is returned as is, with no defaults merged in.
        return headers == null ? super.getHeaders() : headers;
    }

    @Override
    public Priority getPriority() {
        return priority == null ? super.getPriority() : priority;
    }

    public String getProtocolCharset() {
        return protocolCharset;
    }

    public void setProtocolCharset(String protocolCharset) {
        this.protocolCharset = protocolCharset;
    }

    public MultiPartRequest<T> setParser(ResponseParser<T> parser) {
        this.parser = parser;
        return this;
    }

    public MultiPartRequest<T> setResponseListener(Response.Listener<T> responseListener) {
        this.responseListener = responseListener;
        return this;
    }

    public MultiPartRequest<T> setProgressListener(ProgressListener<T> progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    public MultiPartRequest<T> setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public MultiPartRequest<T> setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }
}
