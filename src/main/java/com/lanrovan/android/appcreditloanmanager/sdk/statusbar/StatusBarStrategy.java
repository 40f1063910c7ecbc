/*
 * Declares the one tinting operation that each API-level status bar implementation provides for a
 * window.
 */
package com.lanrovan.android.appcreditloanmanager.sdk.statusbar;

import android.view.Window;

interface StatusBarStrategy {
    void apply(Window window, int statusColor, int navigationColor);
}
