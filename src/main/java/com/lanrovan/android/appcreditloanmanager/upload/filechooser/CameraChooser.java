/*
 * Wraps the WebView library's camera capture. The app's FileChooser then copies the photo into a
 * separate upload file in the cache.
 */
package com.lanrovan.android.appcreditloanmanager.upload.filechooser;

import com.lanrovan.android.appcreditloanmanager.filechooser.FileChooser;

/**
 * 拍照
 */
public class CameraChooser extends FileChooser {
    public CameraChooser() {
        super(new com.android.lanrovan.webview.filechooser.CameraChooser());
    }
}
