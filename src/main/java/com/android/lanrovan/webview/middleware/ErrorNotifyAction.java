/*
 * Adapts an Rx error callback: call casts the received object to Throwable and passes it, along
 * with the Context captured at creation, to FileChooserPlugin.showCameraOpenErrorRetry.
 */
package com.android.lanrovan.webview.middleware;

import com.android.wacai.webview.middleware.FileChooserPlugin;
import android.content.Context;

import rx.functions.Action1;

final class ErrorNotifyAction implements Action1 {

  private final Context context;

  private ErrorNotifyAction(Context context) {
    this.context = context;
  }

  public static Action1 create(Context context) {
    return new ErrorNotifyAction(context);
  }

  @Override
  public void call(Object err) {
    FileChooserPlugin.showCameraOpenErrorRetry(context, ((Throwable) err));
  }

}
