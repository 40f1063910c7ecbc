/*
 * Builds a capture intent that tells the camera app to write into a new file of the cache
 * directory. It answers the activity result with that file's URI, which was stored when the intent
 * was built. CameraVideoChooser reuses this flow and changes only the action and the suffix.
 */
package com.android.lanrovan.webview.filechooser;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanrovan.lib.common.sdk.SdkManager;

import java.io.File;

/**
 * Takes a photo with the camera into a file of the cache directory; the result is that file's URI.
 */
public class CameraChooser extends FileChooser {

    /**
     * Set by createIntent and returned by parseResult, so parseResult gives null until
     * createIntent has run on this instance.
     */
    private Uri output;

    String getAction() {
        return MediaStore.ACTION_IMAGE_CAPTURE;
    }

    String getSuffix() {
        return ".jpg";
    }

    @Override
    public Intent createIntent() {
        // The millisecond timestamp gives each capture its own file name; getSuffix picks ".jpg"
        // here and ".mp4" in the video subclass.
        File file = new File(SdkManager.getInstance().getContext().getCacheDir(), "webv_" + System.currentTimeMillis() + getSuffix());
        output = toUri(file.getAbsolutePath());
        Intent intent = new Intent(getAction());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Lets the camera app write the photo to, and read from, the output URI it is handed.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    @Override
    public Uri parseResult(Intent data) {
        return output;
    }
}
