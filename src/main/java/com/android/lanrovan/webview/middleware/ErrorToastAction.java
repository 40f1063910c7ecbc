/*
 * Adapts an Rx error callback: call casts the received object to Throwable and hands it, with the
 * Context captured at creation, to FileChooserPlugin.showCameraOpenError.
 */
package com.android.lanrovan.webview.middleware;

import com.android.wacai.webview.middleware.FileChooserPlugin;
import android.content.Context;

import rx.functions.Action1;

final class ErrorToastAction implements Action1 {

  private final Context context;

  private ErrorToastAction(Context context) {
    this.context = context;
  }

  public static Action1 create(Context context) {
    return new ErrorToastAction(context);
  }

  @Override
  public void call(Object error) {
    FileChooserPlugin.showCameraOpenError(context, ((Throwable) error));
  }
}
