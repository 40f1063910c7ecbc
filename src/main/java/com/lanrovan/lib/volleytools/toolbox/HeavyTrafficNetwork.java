/*
 * Runs requests for the heavy-traffic queue. A DownloadRequest is sent through the stack here
 * rather than through BasicNetwork, so its body never sits in memory: a 2xx body is copied in 8 KB
 * chunks into the target file, and any other status is read fully into an error NetworkResponse
 * and thrown. Timeouts and other I/O failures become TimeoutError and NetworkError, and this path
 * makes no retry.
 */
package com.lanrovan.lib.volleytools.toolbox;

import android.os.SystemClock;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HttpStack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.Collections;

/**
 * Network of the heavy-traffic queue. A DownloadRequest's body is streamed into its target file
 * (appended to when the server answers a resume with 206), reporting progress; the response then
 * carries the target path. Other requests go through BasicNetwork.
 */
public class HeavyTrafficNetwork extends BasicNetwork {

    /**
     * Kept here as well as passed to super, so performRequest can call executeRequest directly.
     */
    private final BaseHttpStack stack;

    /**
     * The argument must be a BaseHttpStack, such as HeavyTrafficHurlStack; any other HttpStack
     * makes the cast throw ClassCastException.
     */
    public HeavyTrafficNetwork(HttpStack stack) {
        super((BaseHttpStack) stack);
        this.stack = (BaseHttpStack) stack;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        if (!(request instanceof DownloadRequest)) {
            return super.performRequest(request);
        }
        DownloadRequest download = (DownloadRequest) request;
        long start = SystemClock.elapsedRealtime();
        try {
            // An empty map is passed, so unlike BasicNetwork no cache headers are added and a
            // download is never a conditional request.
            HttpResponse response = stack.executeRequest(request, Collections.<String, String>emptyMap());
            int status = response.getStatusCode();
            InputStream in = response.getContent();
            if (status < 200 || status > 299) {
                NetworkResponse error = new NetworkResponse(status, readAll(in), false,
                        SystemClock.elapsedRealtime() - start, response.getHeaders());
                // 401 and 403 become AuthFailureError, and every other non-2xx status becomes
                // ServerError; both carry the body that was read.
                if (status == 401 || status == 403) {
                    throw new AuthFailureError(error);
                }
                throw new ServerError(error);
            }
            File target = new File(download.getTarget());
            // 206 means the server resumed from a range, so bytes go after what the file already
            // holds; any other 2xx truncates the file.
            boolean append = status == 206;
            long current = append ? target.length() : 0;
            // Example: a 1000-byte file with a 206 and Content-Length 500 gives current 1000 and
            // total 1500. With no length (-1) total stays -1 while current still counts up.
            long total = response.getContentLength() < 0 ? -1 : current + response.getContentLength();
            if (in != null) {
                OutputStream out = null;
                try {
                    out = new FileOutputStream(target, append);
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        current += n;
                        // Called on the network thread after each chunk, with the running byte
                        // count.
                        download.onDownloadProgress(total, current);
                    }
                } finally {
                    if (out != null) {
                        out.close();
                    }
                    // The input is closed even when opening or writing the file fails.
                    in.close();
                }
            }
            // The body of a successful download is the target path in UTF-8, not the file's
            // contents.
            return new NetworkResponse(status, download.getTarget().getBytes("UTF-8"), false,
                    SystemClock.elapsedRealtime() - start, response.getHeaders());
        } catch (SocketTimeoutException e) {
            throw new TimeoutError();
        } catch (IOException e) {
            throw new NetworkError(e);
        }
    }

    /**
     * Reads the whole stream and then closes it; a null stream, which getErrorStream can return,
     * gives an empty array.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        }
        return out.toByteArray();
    }
}
