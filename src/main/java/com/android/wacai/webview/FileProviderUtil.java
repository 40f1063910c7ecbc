/*
 * Turns a file path into a content URI through the app's file provider on Lollipop and newer, and
 * into a plain file URI on older releases.
 */
package com.android.wacai.webview;

import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.lanrovan.lib.common.sdk.SdkManager;

import java.io.File;

public class FileProviderUtil {

    /**
     * The authority is the app package name plus a fixed suffix; FileProvider.getUriForFile needs
     * a provider declared with exactly this authority, which WebViewSdk checks at init.
     */
    public static final String FILE_PROVIDER_AUTHORITY =
            SdkManager.getInstance().getContext().getPackageName() + ".planck.fileprovider";

    public static Uri toUri(String filePath) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? FileProvider.getUriForFile(SdkManager.getInstance().getContext(), FILE_PROVIDER_AUTHORITY, new File(filePath))
                : Uri.fromFile(new File(filePath));
    }
}
