package com.android.lanrovan.webview.filechooser;

import android.content.Intent;
import android.net.Uri;

/**
 * 负责打开选择图片的界面
 */
public class ImageChooser extends ChooserBase {

    @Override
    public String getMimeType() {
        return "image/*";
    }

    @Override
    public Uri getResultUri(Intent data) {
        // A null result Intent yields a null Uri rather than an exception.
        return data != null ? data.getData() : null;
    }
}
