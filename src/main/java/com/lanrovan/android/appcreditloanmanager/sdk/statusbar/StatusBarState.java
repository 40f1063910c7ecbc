package com.lanrovan.android.appcreditloanmanager.sdk.statusbar;

/**
 * Package-private switch read on each setWindowStatusBar call, so a change affects later calls
 * only.
 */
public class StatusBarState {
    // When true, status bar tinting is skipped.
    static boolean disabled = false;
}
