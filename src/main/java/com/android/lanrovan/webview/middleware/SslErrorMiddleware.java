/*
 * Handles SSL and load errors for a WebView middleware chain. onUrlChange marks the page as
 * loading in the context flags and lets a blank-page URL through only once per flag set, and
 * handle passes load errors on only while that loading flag is set. onSslError chooses per error
 * between calling onShow (whitelist match, or after one confirmation), calling onHide, or showing
 * a single confirmation dialog. dialogShowing and the static ignoreAllErrors carry state across
 * calls, the latter shared by every instance in the process.
 */
package com.android.lanrovan.webview.middleware;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.WebViewClient;

import com.android.wacai.webview.BlankPage;
import com.android.lanrovan.webview.LifeCycleDispatcher;
import com.android.wacai.webview.LifecycleListener;
import com.android.lanrovan.webview.R;
import com.android.wacai.webview.UrlWhitelist;
import com.android.wacai.webview.WebViewContext;
import com.android.lanrovan.webview.error.WebErrorInfo;
import com.android.wacai.webview.middleware2.Next;
import com.android.wacai.webview.middleware2.ResourceMiddleware;
import com.android.wacai.webview.middleware2.Stop;
import com.android.wacai.webview.middleware2.WebViewAdapter;
import com.android.lanrovan.webview.widget.AuthorityDialog;
import com.lanrovan.lib.common.sdk.SdkManager;

import javax.net.ssl.SSLException;

public class SslErrorMiddleware extends WebViewAdapter implements ResourceMiddleware {
  /**
   * Flag recording that a blank-page URL was already let through; the next blank URL is stopped
   * instead.
   */
  private final String proxyUrlKey = "IS_PROXY_URL_LOADED";
  private final String loadingKey = "is_loading";
  /**
   * True while a dialog from onSslError is up; other SSL errors meanwhile get onHide rather than a
   * second dialog. Cleared by onCancel, onConfirm and the dismiss listener.
   */
  private boolean dialogShowing;
  /**
   * Static, so once any instance's dialog is confirmed, every later non-whitelisted SSL error in
   * the process skips the dialog.
   */
  private static boolean ignoreAllErrors;
  private WebErrorInfo lastError;

  @Override
  public void onUrlChange(WebViewContext ctx, String url, Stop stop, Next next) {
    // Each new URL marks the page as loading and forgets the error recorded by a previous dialog
    // cancel.
    ctx.getFlags().putBoolean(loadingKey, true);
    lastError = null;
    if (BlankPage.isBlankUrl(url)) {
      boolean isProxyUrlLoaded = ctx.getFlags().getBoolean(proxyUrlKey, false);
      if (isProxyUrlLoaded) {
        //如果代理返回页面已经加载过，本次阻止加载
        ctx.getHost().stopLoading();
        stop.run();
        return;
      }
      ctx.getFlags().putBoolean(proxyUrlKey, true);
    }
    next.proceed();
  }

  @Override
  public void handle(WebViewContext ctx, WebErrorInfo error, Stop stop, Next next) {
    // Errors arriving before any URL change set the loading flag end the chain here.
    boolean isLoading = ctx.getFlags().getBoolean(loadingKey, false);
    if (!isLoading) {
      stop.run();
    } else {
      ctx.getFlags().putBoolean(loadingKey, true);
      next.proceed();
    }
  }

  @Override
  public boolean onSslError(final WebViewContext ctx,
                             final LifecycleListener handler, final SslError error,
                             final Stop stop) {
    // 白名单内的域名直接继续；用户在提示框中选择继续访问后，之后的SSL错误都直接继续
    //如果host已经被销毁或错误信息为空，取消后返回
    if (ctx.getHost().isFinishing() || error == null || error.getUrl() == null) {
      handler.onHide();
      stop.run();
      return true;
    }

    UrlWhitelist whitelist = UrlWhitelist.getInstance();
    if (whitelist.matches(error.getUrl())) {
      handler.onShow();
      stop.run();
    } else {
      // Every non-whitelisted SSL error is reported as an SSLException, including ones that follow
      // while a dialog is up or after confirmation.
      SdkManager.getInstance().getUpdater()
        .onException(new SSLException(error.toString()));
      if (ignoreAllErrors) {
        handler.onShow();
        stop.run();
      } else {
        if (dialogShowing) {
          //已经显示了dialog，不再重复显示
          handler.onHide();
          stop.run();
        } else {
          Uri uri = Uri.parse(error.getUrl());
          Context context = ctx.getHost().getActivity();
          AuthorityDialog dialog = new AuthorityDialog(context,
            context.getString(R.string.webv_dig_repay_title),
            uri.getHost() + context.getString(R.string.webv_ssl_error_message), false);
          // Back press cannot close it, so the user normally ends it through one of the two
          // buttons.
          dialog.setCancelable(false);
          dialog.setConfirmText(context.getString(R.string.webv_confirm_goon));
          // Resets dialogShowing even when the dialog closes without a button press.
          dialog.setOnDismissListener(SslDismissListener.create(SslErrorMiddleware.this));
          dialog.setClickListener(new AuthorityDialog.DialogActions() {
            @Override
            public void onCancel() {
              handler.onHide();
              dialogShowing = false;
              // Cancelling records an SSL-handshake failure for the failing URL and reports
              // page-finished with it.
              lastError = new WebErrorInfo(WebViewClient.ERROR_FAILED_SSL_HANDSHAKE,
                      error.toString(), error.getUrl());
              LifeCycleDispatcher.onPageFinished(ctx, lastError.getUrl(), lastError);
            }

            @Override
            public void onConfirm() {
              ignoreAllErrors = true;
              dialogShowing = false;
              handler.onShow();
            }
          });
          dialog.show();
          // stop.run ends the chain now; the user's choice arrives later through the button
          // callbacks, not through this return value.
          dialogShowing = true;
          stop.run();
        }
      }
    }
    // 返回true，表示SSL错误已在此处理
    return true;
  }

  /**
   * Runs on any dismissal, button or not.
   */
  final void onDialogDismissed(DialogInterface dialog) {
    dialogShowing = false;
  }
}
