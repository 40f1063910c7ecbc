/*
 * Wraps the WebView library's image picker so that the app's FileChooser copies each picked image
 * into the cache.
 */
package com.lanrovan.android.appcreditloanmanager.filechooser;

/**
 * 从相册选择图片
 */
public class ImageChooser extends FileChooser {
    public ImageChooser() {
        super(new com.android.lanrovan.webview.filechooser.ImageChooser());
    }
}
