/*
 * Asks the system for any openable file of the subclass's MIME type, and leaves reading the picked
 * URI out of the result intent to the subclass.
 */
package com.android.lanrovan.webview.filechooser;

import android.content.Intent;
import android.net.Uri;

/**
 * Picks an existing file of one MIME type through the system chooser.
 */
public abstract class ChooserBase extends FileChooser {

    public abstract String getMimeType();

    public abstract Uri getResultUri(Intent data);

    @Override
    public Intent createIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // CATEGORY_OPENABLE limits the offer to items that can be opened as a stream of bytes.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(getMimeType());
        return intent;
    }

    @Override
    public Uri parseResult(Intent data) {
        return getResultUri(data);
    }
}
