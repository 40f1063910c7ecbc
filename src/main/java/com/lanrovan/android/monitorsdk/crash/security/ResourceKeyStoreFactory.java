/*
 * Supplies key store bytes from a raw resource id, opened through the context's Resources on each
 * getInputStream call; a missing id is not caught here.
 */
package com.lanrovan.android.monitorsdk.crash.security;

import android.content.Context;

import java.io.InputStream;

final class ResourceKeyStoreFactory extends BaseKeyStoreFactory {

    private final int rawRes;

    ResourceKeyStoreFactory(String type, int rawRes) {
        super(type);
        this.rawRes = rawRes;
    }

    @Override
    public InputStream getInputStream(Context context) {
        return context.getResources().openRawResource(rawRes);
    }
}
