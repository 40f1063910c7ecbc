/*
 * Key listener for the PopupDialog root view that hands every key event to the dialog's handleKey,
 * whose result decides whether the event is consumed.
 */
package com.android.lanrovan.webview.widget;

import android.view.KeyEvent;
import android.view.View;

final class DialogKeyListener implements View.OnKeyListener {

    private final PopupDialog dialog;

    private DialogKeyListener(PopupDialog dialog) {
        this.dialog = dialog;
    }

    public static View.OnKeyListener create(PopupDialog dialog) {
        return new DialogKeyListener(dialog);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return dialog.handleKey(v, keyCode, event);
    }
}
