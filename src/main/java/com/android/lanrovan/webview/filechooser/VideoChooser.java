package com.android.lanrovan.webview.filechooser;

import android.content.Intent;
import android.net.Uri;

/**
 * 负责打开视频文件选择器
 */
public class VideoChooser extends ChooserBase {

    @Override
    public String getMimeType() {
        return "video/*";
    }

    @Override
    public Uri getResultUri(Intent data) {
        // A null result Intent yields a null Uri rather than an exception.
        return data != null ? data.getData() : null;
    }
}
