/*
 * Dismiss listener that passes a shared boolean array, a WebView ValueCallback and the dismissed
 * dialog to FileChooserPlugin.cancelIfNothingSelected whenever the dialog closes. The array is
 * held by reference, so flag changes made after creation are seen at dismissal.
 */
package com.android.lanrovan.webview.middleware;

import com.android.wacai.webview.middleware.FileChooserPlugin;
import android.content.DialogInterface;
import android.webkit.ValueCallback;

final class ValueCallbackDismissListener implements DialogInterface.OnDismissListener {

  private final boolean[] flags;
  private final ValueCallback callback;

  private ValueCallbackDismissListener(boolean[] flags, ValueCallback callback) {
    this.flags = flags;
    this.callback = callback;
  }

  public static DialogInterface.OnDismissListener create(boolean[] flags, ValueCallback callback) {
    return new ValueCallbackDismissListener(flags, callback);
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    FileChooserPlugin.cancelIfNothingSelected(flags, callback, dialog);
  }
}
