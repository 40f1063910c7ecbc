/*
 * Rx action that holds a permission request's context until its Boolean result arrives, then
 * forwards the permission code, WebView context, value callback, Android Context and that result
 * to FileChooserPlugin.handlePermissionResult. All five values are fixed at creation; the emitted
 * object must be a Boolean or the cast fails.
 */
package com.android.lanrovan.webview.middleware;

import com.android.wacai.webview.middleware.FileChooserPlugin;
import android.content.Context;
import android.webkit.ValueCallback;

import com.android.wacai.webview.WebViewContext;

import rx.functions.Action1;

final class SslPromptAction implements Action1 {

  private final FileChooserPlugin plugin;
  /**
   * Passed through unchanged; its meaning lies in FileChooserPlugin.
   */
  private final int permission;
  private final WebViewContext webViewContext;
  private final ValueCallback callback;
  private final Context context;

  private SslPromptAction(FileChooserPlugin plugin, int permission,
                          WebViewContext webViewContext,
                          ValueCallback callback, Context context) {
    this.plugin = plugin;
    this.permission = permission;
    this.webViewContext = webViewContext;
    this.callback = callback;
    this.context = context;
  }

  public static Action1 create(FileChooserPlugin plugin,
                               int permission, WebViewContext webViewContext,
                               ValueCallback callback, Context context) {
    return new SslPromptAction(plugin, permission, webViewContext, callback, context);
  }

  @Override
  public void call(Object o) {
    plugin.handlePermissionResult(permission, webViewContext, callback, context, (Boolean) o);
  }
}
