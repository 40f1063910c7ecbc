/*
 * Single-method contract for re-applying stored configuration; NavBarImpl implements it.
 */
package com.android.lanrovan.webview.app.nav;

public interface NavBarUpdater {
    void update();
}
