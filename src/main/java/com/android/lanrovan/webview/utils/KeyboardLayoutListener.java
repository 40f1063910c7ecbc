/*
 * Relays every global layout pass of the observed view tree to
 * SoftKeyboardWatcher.onLayoutChanged; the watcher registers it on the Activity's content view.
 */
package com.android.lanrovan.webview.utils;

import android.view.ViewTreeObserver;

final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final SoftKeyboardWatcher watcher;

    private KeyboardLayoutListener(SoftKeyboardWatcher watcher) {
        this.watcher = watcher;
    }

    public static ViewTreeObserver.OnGlobalLayoutListener create(SoftKeyboardWatcher watcher) {
        return new KeyboardLayoutListener(watcher);
    }

    @Override
    public void onGlobalLayout() {
        watcher.onLayoutChanged();
    }
}
