/*
 * Adapts an Rx error callback: call casts the received object to Throwable and hands it, with the
 * Context captured at creation, to FileChooserPlugin.showGalleryVideoError.
 */
package com.android.lanrovan.webview.middleware;

import com.android.wacai.webview.middleware.FileChooserPlugin;
import android.content.Context;

import rx.functions.Action1;

final class ErrorDialogAction implements Action1 {

  private final Context context;

  private ErrorDialogAction(Context context) {
    this.context = context;
  }

  public static Action1 create(Context context) {
    return new ErrorDialogAction(context);
  }

  @Override
  public void call(Object err) {
    FileChooserPlugin.showGalleryVideoError(context, ((Throwable) err));
  }
}
