/*
 * Volley image cache backed by one static LruCache. The cache is created with the lazily made
 * instance, capped at an eighth of the VM's maximum heap, and measured in bitmap bytes rather than
 * entries.
 */
package com.lanrovan.android.messagecentersdk.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache implements ImageLoader.ImageCache {

    private static LruCache<String,Bitmap> cache;
    private static BitmapLruCache instance;

    private BitmapLruCache () {
        final int maxMemory = (int) Runtime.getRuntime().maxMemory();

        // Use 1/8th of the available memory for this memory cache.
        final int maxSize = maxMemory / 8;

        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // The cache size will be measured in bytes rather than
                // number of items.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public static BitmapLruCache getInstance() {
        if (instance == null) {
            instance = new BitmapLruCache();
        }

        return instance;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    /**
     * An entry already cached for the URL is kept, so a second put neither replaces that bitmap
     * nor changes its size accounting, though the lookup marks it as recently used.
     */
    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        // 图片不存在的时候再put
        if (getBitmap(url) == null) {
            cache.put(url, bitmap);
        }
    }

}
