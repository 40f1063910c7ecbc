/*
 * Dismiss listener that reports each dismissal of the dialog to its SslErrorMiddleware through
 * onDialogDismissed, which clears dialogShowing so a later SSL error can prompt again.
 */
package com.android.lanrovan.webview.middleware;

import android.content.DialogInterface;

final class SslDismissListener implements DialogInterface.OnDismissListener {

  private final SslErrorMiddleware owner;

  private SslDismissListener(SslErrorMiddleware owner) {
    this.owner = owner;
  }

  public static DialogInterface.OnDismissListener create(SslErrorMiddleware middleware) {
    return new SslDismissListener(middleware);
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    owner.onDialogDismissed(dialog);
  }

}
