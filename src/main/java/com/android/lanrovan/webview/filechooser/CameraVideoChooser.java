package com.android.lanrovan.webview.filechooser;

import android.provider.MediaStore;

/**
 * Records a video with the camera into a file of the cache directory; the result is that file's URI.
 */
public class CameraVideoChooser extends CameraChooser {

    @Override
    String getAction() {
        return MediaStore.ACTION_VIDEO_CAPTURE;
    }

    @Override
    String getSuffix() {
        return ".mp4";
    }
}
