/*
 * Loads a remote image into an ImageView through one shared Volley ImageLoader. The loader is
 * backed by the default request queue and the shared image cache and is built when the eager
 * singleton is created at class load.
 */
package com.android.lanrovan.webview.util;

import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lanrovan.lib.volleytools.VolleyTools;
import com.lanrovan.lib.wacvolley.cache.WacImageCache;

import java.lang.ref.WeakReference;

public class ImageLoaderHelper {
    private static ImageLoaderHelper instance = new ImageLoaderHelper();

    public static ImageLoaderHelper getInstance() {
        return instance;
    }

    private ImageLoader imageLoader = new ImageLoader(VolleyTools.getDefaultRequestQueue(), WacImageCache.getInstance());

    public void loadImage(ImageView imageView, String url ) {

        // Held weakly so that a pending request does not keep the view alive.
        final WeakReference <ImageView> weakReference = new WeakReference<>(imageView);


        ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                // Volley may call back immediately with a null bitmap before the network result
                // arrives; that call, and any call after the view has been collected, is skipped.
                if  (null != response.getBitmap() && null != weakReference.get() ) {
                    weakReference.get().setImageBitmap(response.getBitmap());

                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }

        };

        imageLoader.get(url, imageListener);
    }
}
