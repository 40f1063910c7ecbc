/*
 * Supplies key store bytes from a file-system path, opening a new FileInputStream on each
 * getInputStream call; the context argument is not used.
 */
package com.lanrovan.android.monitorsdk.crash.security;

import android.content.Context;

import com.lanrovan.android.monitorsdk.crash.ACRA;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

final class FileKeyStoreFactory extends BaseKeyStoreFactory {

    private final String filePath;

    FileKeyStoreFactory(String type, String filePath) {
        super(type);
        this.filePath = filePath;
    }

    @Override
    public InputStream getInputStream(Context context) {
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            ACRA.log.e(ACRA.LOG_TAG, "Could not find File " + filePath, e);
        }
        // The stream is null when no file can be opened at filePath; the exception is logged, not
        // rethrown.
        return in;
    }
}
