/*
 * Keeps the user's avatar as two files in one photos directory, uploads the cached copy and
 * remembers the returned URL per user. Both upload methods send the avatarCache file through
 * LoginApi. A response with a non-empty "path" makes them copy the cached bitmap over the avatar
 * file, evict that path from MultimediaRepository, store the URL and pass the new bitmap to the
 * session's AvatarListener. They then hide loading and close the screen. The static context and
 * photoDir are set when the class loads, so SdkManager must already hold a context by the first
 * use of any member.
 */
package com.lanrovan.android.loginregistersdk.e;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.android.volley.Response;
import com.jalvotra.multimediamanager.MultimediaRepository;
import com.lanrovan.android.loginregistersdk.AvatarListener;
import com.lanrovan.android.loginregistersdk.LoginUtils;
import com.lanrovan.android.loginregistersdk.R;
import com.lanrovan.android.loginregistersdk.SessionManager;
import com.lanrovan.android.loginregistersdk.activity.LrAvatarActivity;
import com.lanrovan.android.loginregistersdk.activity.LrTranseAvatarActivity;
import com.lanrovan.android.loginregistersdk.request.AuthErrorListener;
import com.lanrovan.android.loginregistersdk.request.LoginApi;
import com.lanrovan.android.loginregistersdk.widget.UCenterDialog;
import com.lanrovan.lib.common.sdk.SdkManager;
import com.lanrovan.lib.wacvolley.toolbox.WacError;
import com.lanrovan.lib.common.log.IoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * save Avatar
 */
public class AvatarHelper {

    ///////////////////////////////// Avatar ///////////////////////////////////////////////////

    private static Context appContext = SdkManager.getInstance().getContext();

    /**
     * Computed once at class load; every avatar file resolves under it.
     */
    public static final String photoDir = resolvePhotoDir();

    /**
     * Prefers the app-specific external "photos" folder. getExternalFilesDir returns null when
     * shared storage is unavailable, and the code then falls back to the external storage root.
     */
    private static String resolvePhotoDir() {
        File file = appContext.getExternalFilesDir("photos");
        if (file == null) {
            file = Environment.getExternalStorageDirectory();
        }
        return file.getAbsolutePath();
    }

    /**
     * save bitmap file
     *
     * @param bitmap
     * @param file
     */
    public static void saveBitmap(Bitmap bitmap, File file) {
        // Deleting first means that if opening the stream fails, no avatar file is left rather
        // than the old image.
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Always writes JPEG at quality 90. The exceptions below are printed and swallowed, so
            // callers get no failure signal.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on both success and failure, so the stream is released even when compress or
            // flush throws.
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * get avatar file
     *
     * @return file
     */
    public static File getAvatarFile() {
        // The final avatar image, overwritten from the avatarCache staging file after each
        // successful upload.
        return buildFile(photoDir, "avatar");
    }


    /**
     * get user photo cache file
     */
    public static File getAvatarCacheFile() {
        return buildFile(photoDir, "avatarCache");
    }

    /**
     * build file, creating the directory first if it does not exist
     */
    public static File buildFile(String path, String position) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // File(parent, child) joins the two parts, so buildFile(photoDir, "avatar") yields
        // photoDir/avatar.
        return new File(path, "/" + position);
    }

    /**
     * upload Avatar
     *
     * @param activity
     */
    public static void uploadAvatar(final Activity activity) {
        // The caller must pass an LrTranseAvatarActivity. Any other Activity fails here with
        // ClassCastException before any request is sent.
        final LrTranseAvatarActivity lrTranseAvatarActivity = (LrTranseAvatarActivity) activity;
        lrTranseAvatarActivity.showLoading(activity.getString(R.string.lr_uploadHeadPicStart));
        // Read once at call time, so a listener set after the upload starts is not notified.
        final AvatarListener listener = SessionManager.getInstance().getListener();
        // The response listener is raw, so the payload arrives as Object and is cast to
        // JSONObject. AuthErrorListener handles codes 5004 and 5005 before onRequestError runs.
        LoginApi.uploadAvatar(getAvatarCacheFile(), new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                handleResponse((JSONObject)o);
            }

            public void handleResponse(JSONObject response) {
                String url = response.optString("path");
                MultimediaRepository multimediaRepository = MultimediaRepository.getInstance();
                // A missing "path" gives "" from optString and counts as no result: nothing is
                // saved or reported, but the screen still closes below.
                if (!TextUtils.isEmpty(url)) {
                    // The avatar file is overwritten before its cached entry is evicted and before
                    // the listener reads it back, so the listener gets the newly written image.
                    LoginUtils.showToastResId(R.string.lr_uploadHeadPicSuccess);
                    //覆盖原本文件
                    saveBitmap(multimediaRepository.getBitmap(getAvatarCacheFile().getAbsolutePath()), getAvatarFile());
                    //清除原img图片cache
                    multimediaRepository.evict(getAvatarFile().getAbsolutePath());
                    //缓存头像路径
                    saveAvatarUrl(url);
                    if (listener != null) {
                        listener.onAvatarLoaded(MultimediaRepository.getInstance().getBitmap(getAvatarFile().getAbsolutePath()));
                    }
                }
                // Runs for every server response, so loading is dismissed and the activity
                // finished even when no path came back.
                lrTranseAvatarActivity.hideLoading();
                lrTranseAvatarActivity.finish();
            }
        }, new AuthErrorListener() {
            @Override
            public void onRequestError(WacError wacError) {
                if (listener != null) {
                    listener.onAvatarError(wacError);
                }
                lrTranseAvatarActivity.hideLoading();
                // Codes 4008, 4009 and 4010 get a dialog that closes the activity only when its
                // button is pressed. Any other code shows a toast and closes at once.
                if(4010 == wacError.getErrCode() || 4008 == wacError.getErrCode() || 4009 == wacError.getErrCode()){
                    UCenterDialog uCenterDialog = new UCenterDialog.Builder()
                            .setMessage(wacError.getMessage())
                            .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.finish();
                                }
                            })
                            .setSingleButton()
                            .create();
                    // Not cancelable, so the dialog cannot be dismissed without going through the
                    // button that finishes the activity.
                    uCenterDialog.setCancelable(false);
                    uCenterDialog.show(activity, "dialog");
                }else{
                    LoginUtils.showToast(wacError.getMessage());
                    lrTranseAvatarActivity.finish();
                }
            }
        });
    }
    /**
     * upload Avatar
     *
     * @param activity
     */
    public static void uploadAvatarFromEditor(final Activity activity) {
        // Same flow as uploadAvatar, for a screen that must be an LrAvatarActivity.
        final LrAvatarActivity lrAvatarActivity = (LrAvatarActivity) activity;
        lrAvatarActivity.showLoading(activity.getString(R.string.lr_uploadHeadPicStart));
        final AvatarListener listener = SessionManager.getInstance().getListener();
        LoginApi.uploadAvatar(getAvatarCacheFile(), new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                handleResponse((JSONObject) o);
            }

            public void handleResponse(JSONObject response) {
                String url = response.optString("path");
                MultimediaRepository multimediaRepository = MultimediaRepository.getInstance();
                if (!TextUtils.isEmpty(url)) {
                    LoginUtils.showToastResId(R.string.lr_uploadHeadPicSuccess);
                    //覆盖原本文件
                    saveBitmap(multimediaRepository.getBitmap(getAvatarCacheFile().getAbsolutePath()), getAvatarFile());
                    //清除原img图片cache
                    multimediaRepository.evict(getAvatarFile().getAbsolutePath());
                    //缓存头像路径
                    saveAvatarUrl(url);
                    if (listener != null) {
                        listener.onAvatarLoaded(MultimediaRepository.getInstance().getBitmap(getAvatarFile().getAbsolutePath()));
                    }
                }
                lrAvatarActivity.hideLoading();
                lrAvatarActivity.finish();
            }
        }, new AuthErrorListener() {
            @Override
            public void onRequestError(WacError wacError) {
                if (listener != null) {
                    listener.onAvatarError(wacError);
                }
                lrAvatarActivity.hideLoading();
                if(4010 == wacError.getErrCode() || 4008 == wacError.getErrCode() || 4009 == wacError.getErrCode()){
                    UCenterDialog uCenterDialog = new UCenterDialog.Builder()
                            .setMessage(wacError.getMessage())
                            .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.finish();
                                }
                            })
                            .setSingleButton()
                            .create();
                    uCenterDialog.setCancelable(false);
                    uCenterDialog.show(activity, "dialog");
                }else{
                    LoginUtils.showToast(wacError.getMessage());
                    activity.finish();
                }
            }
        });
    }
    /**
     * Removes only the final avatar file; the cache file and the stored URL remain.
     */
    public static void deleteAvatar(){
        if(getAvatarFile().exists()){
            getAvatarFile().delete();
        }
    }
    /**
     * Stores the URL together with the current user name so getSavedAvatarUrl can tell whose URL
     * it is. commit writes synchronously.
     */
    public static void saveAvatarUrl(String url){
        SharedPreferences.Editor sp = appContext.getSharedPreferences("LrUserHeadPicUrlName", Context.MODE_PRIVATE).edit();
        sp.putString("LrUserHeadPicUrlName", url);
        sp.putString("LrUserName", SessionManager.getInstance().getUserInfo().getUserName());
        sp.commit();
    }
    public static String getSavedAvatarUrl() {
        SharedPreferences sp = appContext.getSharedPreferences("LrUserHeadPicUrlName", Context.MODE_PRIVATE);
        String userName = sp.getString("LrUserName", "");
        // Returns the URL only if it was saved for the user now signed in. After an account switch
        // the result is "", the same as before any URL was saved.
        if(SessionManager.getInstance().getUserInfo().getUserName().equals(userName)){
            return sp.getString("LrUserHeadPicUrlName", "");
        }else {
            return "";
        }
    }
}
