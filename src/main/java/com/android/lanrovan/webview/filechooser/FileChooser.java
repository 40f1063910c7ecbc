/*
 * Abstract picker contract: subclasses build the Intent that opens a picker and turn the returned
 * Intent into a Uri; toUri hands a temp file path to FileProviderUtil.
 */
package com.android.lanrovan.webview.filechooser;

import android.content.Intent;
import android.net.Uri;

import com.android.wacai.webview.FileProviderUtil;

/**
 * 负责打开文件选择器
 */
public abstract class FileChooser {

    public abstract Intent createIntent();

    public abstract Uri parseResult(Intent data);

    Uri toUri(String tmpFile) {
        return FileProviderUtil.toUri(tmpFile);
    }
}
