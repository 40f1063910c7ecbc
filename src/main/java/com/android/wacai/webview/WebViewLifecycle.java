package com.android.wacai.webview;

/**
 * Host lifecycle stages that PendingTaskManager uses, by ordinal, as keys for its queued tasks.
 */
public enum WebViewLifecycle {
    RESUME,
    DESTROY,
    SAVE_INSTANCE_STATE,
    STATE_RESTORED
}
