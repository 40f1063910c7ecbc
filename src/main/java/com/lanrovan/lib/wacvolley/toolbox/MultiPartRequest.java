/*
 * Uploads a multipart body as a Volley request, parses the reply into T with a pluggable
 * ResponseParser and delivers it to an optional listener. Setting the entity installs a byte-count
 * listener on it, so each write of the body is reported through onUploadProgress to the request's
 * progress listener as a total and a current count. The content type comes from the entity, and
 * priority falls back to Volley's default when unset.
 */
package com.lanrovan.lib.wacvolley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class MultiPartRequest<T> extends WacRequest<T> {

    private ResponseParser<T> parser;
    private Response.Listener<T> responseListener;
    private ProgressListener<T> progressListener;
    private Priority priority;

    /**
     * Per-request charset exposed by the getter and setter; the static default is set during class
     * initialization, before any instance exists, so the declaration order below does not matter.
     */
    private String protocolCharset = PROTOCOL_CHARSET;
    private static final String PROTOCOL_CHARSET = "utf-8";

    /**
     * The multipart entity to upload.
     */
    private UploadMultipartEntity mMultipartEntity;


    public MultiPartRequest(int method, String url, WacErrorListener errorListener) {
        super(method, url, errorListener);
    }

    public void setUploadMultipartEntity(UploadMultipartEntity multipartEntity) {
        this.mMultipartEntity = multipartEntity;
        if (multipartEntity != null) {
            // The listener is installed on the entity being set, replacing any listener that
            // entity already had.
            mMultipartEntity.setListener(new UploadMultipartEntity.ProgressListener() {

                // The content length is read on the first callback and then cached for this
                // listener; -1 marks that it has not been read yet.
                long count = -1;

                @Override
                public void transferred(long num) {
                    if (count == -1) {
                        count = mMultipartEntity.getContentLength();
                    }
                    // Reports the total and the bytes written so far, for example 10240 and 4096
                    // after the first 4096-byte chunk of a 10240-byte body.
                    onUploadProgress(count, num);

                }
            });
        }
    }

    public void onUploadProgress(long count, long current) {
        if (progressListener != null) {
            progressListener.onProgress(this, count, current);
        }
    }

    @Override
    public String getBodyContentType() {
        // The content type is read from the entity's header; it is null when no entity is set.
        return (mMultipartEntity == null) ? null : mMultipartEntity.getContentType().getValue();
    }

    public UploadMultipartEntity getMultipartEntity() {
        return mMultipartEntity;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // A missing parser gives an error response, and any parser Throwable below is wrapped in a
        // ParseError.
        if (parser == null) {
            return Response.error(new VolleyError("has no parser!"));
        }
        try {
            return parser.parse(response);
        } catch (Throwable t) {
            return Response.error(new ParseError(t));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (responseListener != null) {
            responseListener.onResponse(response);
        }
    }

    @Override
    public Request.Priority getPriority() {
        return (priority == null) ? super.getPriority() : priority;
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

    public MultiPartRequest<T> setResponseListener(Response.Listener<T> listener) {
        this.responseListener = listener;
        return this;
    }

    public MultiPartRequest<T> setProgressListener(ProgressListener<T> responseListener) {
        this.progressListener = responseListener;
        return this;
    }

    public MultiPartRequest<T> setPriority(Request.Priority priority) {
        this.priority = priority;
        return this;
    }
}
