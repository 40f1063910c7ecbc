package com.lanrovan.android.appcreditloanmanager.filechooser;

import android.content.Intent;
import android.net.Uri;

import com.lanrovan.lib.common.sdk.SdkManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a picker through the WebView library's chooser and keeps the picked file as a copy in the
 * cache directory, so the upload may rewrite it without touching the user's original.
 */
public abstract class FileChooser {
    private final com.android.lanrovan.webview.filechooser.FileChooser chooser;
    private String resultPath;

    protected FileChooser(com.android.lanrovan.webview.filechooser.FileChooser chooser) {
        this.chooser = chooser;
    }

    public Intent createIntent() {
        return chooser.createIntent();
    }

    public Uri getUriFromIntent(Intent data) {
        Uri uri = chooser.parseResult(data);
        resultPath = uri == null ? null : copyToCache(uri);
        return uri;
    }

    public String getResultPath() {
        return resultPath;
    }

    private static String copyToCache(Uri uri) {
        File file = new File(SdkManager.getInstance().getContext().getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = SdkManager.getInstance().getContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
