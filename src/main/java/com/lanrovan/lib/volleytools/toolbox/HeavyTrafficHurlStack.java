/*
 * Sends requests for the heavy-traffic queue over HttpURLConnection. Anything that is not a
 * MultiPartRequest goes unchanged to HurlStack. A MultiPartRequest gets a connection built here,
 * with its headers set and its entity written straight to the connection's output stream, sized by
 * the entity's own length. The status, header fields and body stream are then wrapped in an
 * HttpResponse for the caller to read.
 */
package com.lanrovan.lib.volleytools.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HurlStack for the heavy-traffic queue: a MultiPartRequest's entity is streamed to the
 * connection (reporting upload progress as it is written) instead of being held as one body.
 */
public class HeavyTrafficHurlStack extends HurlStack {

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        if (!(request instanceof MultiPartRequest)) {
            return super.executeRequest(request, additionalHeaders);
        }
        UploadMultipartEntity entity = ((MultiPartRequest<?>) request).getMultipartEntity();
        HttpURLConnection connection = createConnection(new URL(request.getUrl()));
        connection.setConnectTimeout(request.getTimeoutMs());
        connection.setReadTimeout(request.getTimeoutMs());
        connection.setUseCaches(false);
        connection.setDoInput(true);
        // Copying first lets the request's own headers override entries with the same name in
        // additionalHeaders, and the caller's map is not changed.
        Map<String, String> headers = new HashMap<String, String>(additionalHeaders);
        if (request.getHeaders() != null) {
            headers.putAll(request.getHeaders());
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        // Any method other than PUT, GET included, is sent as POST here.
        connection.setRequestMethod(request.getMethod() == Request.Method.PUT ? "PUT" : "POST");
        // A null entity sends no body at all, but the method is still PUT or POST.
        if (entity != null) {
            connection.setDoOutput(true);
            // This is set after the header loop, so it replaces any Content-Type that came from
            // the header maps.
            connection.setRequestProperty("Content-Type", request.getBodyContentType());
            // The connection expects exactly this many bytes, so entity.getContentLength() must
            // equal what writeTo writes, or the write or the request fails.
            connection.setFixedLengthStreamingMode(entity.getContentLength());
            OutputStream out = connection.getOutputStream();
            try {
                entity.writeTo(out);
            } finally {
                out.close();
            }
        }
        int status = connection.getResponseCode();
        // HttpURLConnection returns -1 when the response is not valid HTTP.
        if (status == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        List<Header> responseHeaders = new ArrayList<Header>();
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            // The status line appears in getHeaderFields under a null key; skipping it keeps only
            // real headers, with one Header per value.
            if (field.getKey() != null) {
                for (String value : field.getValue()) {
                    responseHeaders.add(new Header(field.getKey(), value));
                }
            }
        }
        // For 4xx and 5xx the body is on the error stream, because getInputStream throws for those
        // codes; the error stream may be null when there is no body.
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        return new HttpResponse(status, responseHeaders, connection.getContentLength(), in);
    }
}
