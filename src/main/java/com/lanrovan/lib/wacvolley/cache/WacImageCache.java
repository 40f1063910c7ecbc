/*
 * Serves as Volley's image cache by mapping each URL to a file path under a cache directory and
 * using that path as the key. Reads go to MultimediaRepository by that path, and writes save the
 * bitmap to that path through ImageUtil, in a format guessed from the URL's extension. The cache
 * directory is external storage when it is mounted and the library's default directory otherwise.
 * A single instance, created on first use, also initializes the repository if nothing has yet.
 */
package com.lanrovan.lib.wacvolley.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.android.volley.toolbox.ImageLoader;
import com.jalvotra.multimediamanager.ImageUtil;
import com.jalvotra.multimediamanager.MultimediaRepository;
import com.lanrovan.lib.common.device.FileNameUtils;
import com.lanrovan.lib.common.device.FileUtils;
import com.lanrovan.lib.common.log.Logger;
import com.lanrovan.lib.common.sdk.SdkManager;

import java.io.File;

public class WacImageCache implements ImageLoader.ImageCache {
    private static final String TAG = WacImageCache.class.getSimpleName();

    @Override
    public Bitmap getBitmap(String url) {
        String key = createKey(url);
        Logger.debug(TAG, "getBitmap url = " + key);
        return MultimediaRepository.getInstance().getBitmap(key);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        String key = createKey(url);
        Bitmap.CompressFormat pictureFormat = guessFormat(url);
        Logger.debug(TAG, "putBitmap url = " + key + ", format = " + pictureFormat);
        ImageUtil.saveBitmap(bitmap, key, pictureFormat);
    }


    /**
     * Picks the format from the text after the last '.': "png" gives PNG, "webp" gives WEBP, and
     * anything else, including "jpg" or "gif", gives JPEG.
     */
    private Bitmap.CompressFormat guessFormat(String url){
        Bitmap.CompressFormat pictureFormat;

        if(TextUtils.isEmpty(url)){
            pictureFormat = Bitmap.CompressFormat.JPEG;
        }
        else {
            // With no '.', lastIndexOf gives -1 and the whole URL becomes the suffix, which is
            // usually longer than 4 characters and so falls back to JPEG; "a.png?v=1" likewise
            // yields "png?v=1", which is 7 characters and therefore JPEG.
            String subfix = url.substring(url.lastIndexOf(".")+1);
            if(TextUtils.isEmpty(subfix) || subfix.length()>4){
                pictureFormat = Bitmap.CompressFormat.JPEG;
            }
            else{
                // Compares against the enum constant names, ignoring case, so "PNG" and "png" both
                // match.
                if(Bitmap.CompressFormat.PNG.toString().equalsIgnoreCase(subfix)){
                    pictureFormat = Bitmap.CompressFormat.PNG;
                }
                else if(Bitmap.CompressFormat.WEBP.toString().equalsIgnoreCase(subfix)){
                    pictureFormat = Bitmap.CompressFormat.WEBP;
                }
                else{
                    pictureFormat = Bitmap.CompressFormat.JPEG;
                }
            }
        }
        return pictureFormat;
    }

    /**
     * The key is the cache directory plus a file name derived from the URL, so one string serves
     * as both the repository lookup key and the save path.
     */
    private String createKey(String url){
        File mediaFile = new File(WacImageCache.getCacheDir(), FileNameUtils.getFileName(url));
        return mediaFile.getPath();
    }

    public static File getCacheDir(){
        Context context = SdkManager.getInstance().getContext();
        // The directory is chosen on each call, so keys follow the storage state at that moment.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return context.getExternalCacheDir();
        }
        return FileUtils.getDefaultDir(context);
    }

    public void clearAll(){
        try {
            // Deletion errors are logged and swallowed so the in-memory repository below is still
            // cleared.
            FileUtils.deleteRecursively(getCacheDir());
        }catch(Throwable t){
            Logger.error(TAG, t.getMessage(), t);
        }
        MultimediaRepository.getInstance().clear();
    }

    private WacImageCache() {
        // Initializes the repository with the SDK context only when it has no app context yet, so
        // an earlier initialization is kept.
        Context appContext = MultimediaRepository.getAppContext();
        if (appContext == null) {
            MultimediaRepository.init(SdkManager.getInstance().getContext());
        }
    }

    private static class WacImageCacheHolder {
        /**
         * Created by JVM class initialization the first time getInstance runs, once per class
         * loader.
         */
        private static WacImageCache mInstance = new WacImageCache();
    }

    public static WacImageCache getInstance() {
        return WacImageCacheHolder.mInstance;
    }
}
