/*
 * Sends one image file as a multipart POST and reports progress through an optional listener.
 * upload calls onStart at once, then builds the request with an app key chosen by build type and
 * the current access token. It queues the request on the heavy-traffic Volley queue, and the raw
 * response bytes or the error later reach onSuccess or onError. UploadParams carries the
 * page-supplied settings through the pick and upload steps.
 */
package com.lanrovan.android.appcreditloanmanager.upload;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lanrovan.android.appcreditloanmanager.util.AppContext;
import com.lanrovan.lib.common.sdk.SdkManager;
import com.lanrovan.lib.volleytools.VolleyTools;
import com.lanrovan.lib.volleytools.builder.MultiPartRequestBuilder;
import com.lanrovan.lib.wacvolley.toolbox.ResponseParser;
import com.lanrovan.lib.wacvolley.toolbox.WacError;
import com.lanrovan.lib.wacvolley.toolbox.WacErrorListener;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

class ImageUploader {

    /**
     * Shared by every request this class sends, so cancelling by this tag affects all pending
     * uploads together.
     */
    private String requestTag = "upload";
    /**
     * Optional, because each callback checks it for null, so uploads still run without one.
     */
    private UploadListener listener;

    public interface UploadListener {

        void onStart();

        void onSuccess(byte[] data);

        void onError(Exception volleyError);
    }

    public ImageUploader() {
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public void upload(UploadParams params, String fileName) {
        // Runs before the request or file part is built, which lets the listener rewrite the file
        // first.
        if (listener != null) {
            listener.onStart();
        }
        // 构造请求
        MultiPartRequestBuilder<byte[]> builder = new MultiPartRequestBuilder<>();
        Map<String, String> header = new HashMap<>();
        if (AppContext.isDebugBuild()) {
            header.put("appKey", "YOUR_DEBUG_APP_KEY");
        } else {
            header.put("appKey", "YOUR_RELEASE_APP_KEY");
        }
        // Read at each upload, so the token current at that moment is sent.
        header.put("X-Access-Token", SdkManager.getInstance().getExtractor().getAccessToken());
        builder.setResponseListener(new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                if (listener != null) {
                    listener.onSuccess(response);
                }
            }
        }).setMethod(Request.Method.POST)
                .setUrl(params.getUploadUrl())
                .setErrorListener(new WacErrorListener() {
                    @Override
                    public void onErrorResponse(WacError error) {
                        if (listener != null) {
                            listener.onError(error);
                        }
                    }
                })
                .setHeaders(header)
                .addPart("file", new File(fileName), "image/jpeg")
                .setParser(new ResponseParser<byte[]>() {
                    @Override
                    public Response<byte[]> parse(NetworkResponse networkResponse) {
                        // Returns the body bytes unchanged, with the cache entry taken from the
                        // response headers.
                        return Response.success(networkResponse.data, HttpHeaderParser.parseCacheHeaders(networkResponse));
                    }
                });
        // 加入请求队列
        Request<byte[]> request = builder.build();
        request.setTag(requestTag);
        VolleyTools.getHeavyTrafficQueue().add(request);
    }

    public static class UploadParams implements Serializable {

        private String token;
        private int size = 200;
        /**
         * These defaults never survive, because the only constructor overwrites every field: a
         * page that omits mode gets 0 from parseParams, not 2.
         */
        private int mode = 2;
        private int tipSeconds = 8;
        private String tips;
        private String uploadUrl;

        public UploadParams(String token, int size, int mode, int tipSeconds, String tips, String uploadUrl) {
            this.token = token;
            this.size = size;
            this.mode = mode;
            this.tipSeconds = tipSeconds;
            this.tips = tips;
            this.uploadUrl = uploadUrl;
        }

        public String getToken() {
            return token;
        }

        public int getSize() {
            return size;
        }

        public int getMode() {
            return mode;
        }

        public String getTips() {
            return tips;
        }

        public String getUploadUrl() {
            return uploadUrl;
        }
    }
}
