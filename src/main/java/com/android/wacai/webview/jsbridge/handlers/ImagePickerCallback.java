package com.android.wacai.webview.jsbridge.handlers;

import com.android.wacai.webview.PendingTaskManager;
import com.lanrovan.lib.imagepicker.ImagePickerConfig;

/**
 * Pending task that holds an image picker config; running it passes that config to
 * DefaultActions.restoreImagePickerConfig.
 */
final class ImagePickerCallback implements PendingTaskManager.Task {
    private final ImagePickerConfig config;

    private ImagePickerCallback(ImagePickerConfig config) {
        this.config = config;
    }

    public static PendingTaskManager.Task create(ImagePickerConfig config) {
        return new ImagePickerCallback(config);
    }

    @Override
    public void run() {
        DefaultActions.restoreImagePickerConfig(this.config);
    }
}
