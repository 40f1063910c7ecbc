/*
 * Uploads a file as the raw body of a POST to a path under the login base URL and delivers the
 * server's JSON reply. getBody reads the whole file into memory when Volley asks for the body.
 * parseNetworkResponse turns the reply into a success or a LoginBusinessError, depending on its
 * "code" field. copy and clone rebuild the request from the stored constructor arguments, so it
 * can be issued again.
 */
package com.lanrovan.android.loginregistersdk.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lanrovan.android.loginregistersdk.LoginUrls;
import com.lanrovan.lib.wacvolley.toolbox.WacRequest;
import com.lanrovan.lib.common.log.IoUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadRequest extends WacRequest<JSONObject> {

    private Response.Listener<JSONObject> listener;
    private AuthErrorListener errorListener;
    /**
     * Read afresh on every getBody call, so the upload contains the file as it is at send time.
     */
    private File file;
    /**
     * Holds only the relative path, without the base URL, because copy passes it back into the
     * constructor, which prepends the base URL again.
     */
    private String url;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        notifyResponse(response);
    }

    public FileUploadRequest(String urlUtf8, File file, Response.Listener<JSONObject> listener, AuthErrorListener errorListener) {
        super(Method.POST, LoginUrls.getBaseUrl() + urlUtf8, errorListener);

        this.url = urlUtf8;
        this.listener = listener;
        this.errorListener = errorListener;
        this.file = file;
    }

    public FileUploadRequest copy() {
        return new FileUploadRequest(url, file, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response rtnResp = null;

        try {
            // Decoded with the platform default charset. A body that isn't a JSON object throws
            // JSONException and ends as a ParseError.
            JSONObject jsonObject = new JSONObject(new String(response.data));
            // optInt yields 0 when "code" is absent, so a reply without it counts as a success.
            int businessCode = jsonObject.optInt("code");
            if (businessCode == 0) {
                rtnResp = Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                // The error text comes from "errorMsg" here, while LoginJsonRequest reads "error".
                // tips is always null for uploads.
                rtnResp = Response.error(new LoginBusinessError(businessCode, jsonObject.optString("errorMsg"), null));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            rtnResp = Response.error(new ParseError(e));
        }
        return rtnResp;
    }

    protected void notifyResponse(JSONObject response) {
        listener.onResponse(response);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {

        byte[] fileBuffer;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(this.file);
            BufferedInputStream bis = new BufferedInputStream(fis);
            // Copies the file in 1024-byte chunks until read returns -1. The whole file ends up in
            // one byte array, so memory use grows with file size.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = bis.read(buffer)) != -1) {
                baos.write(buffer, 0, length);
            }
            fileBuffer = baos.toByteArray();
            bis.close();
            return fileBuffer;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fis);
        }

        // Reached only when opening or reading the file threw. The body then falls back to
        // whatever WacRequest returns.
        return super.getBody();
    }
}
