/*
 * Supplies key store bytes from a named asset, opening it anew through the context's AssetManager
 * on each getInputStream call.
 */
package com.lanrovan.android.monitorsdk.crash.security;

import android.content.Context;

import com.lanrovan.android.monitorsdk.crash.ACRA;

import java.io.IOException;
import java.io.InputStream;

final class AssetKeyStoreFactory extends BaseKeyStoreFactory {

    private final String assetName;

    AssetKeyStoreFactory(String type, String assetName) {
        super(type);
        this.assetName = assetName;
    }

    @Override
    public InputStream getInputStream(Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
        } catch (IOException e) {
            ACRA.log.e(ACRA.LOG_TAG, "Could not open certificate in asset://" + assetName, e);
        }
        // The stream is null when the asset cannot be opened, because the IOException is only
        // logged; callers must handle a null stream.
        return in;
    }
}
