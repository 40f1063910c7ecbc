/*
 * Middleware holding one subscription: on a delegate pass it unsubscribes any held subscription
 * and then continues the chain, and on stop it unsubscribes and drops the reference so a second
 * stop does nothing.
 */
package com.android.lanrovan.webview.middleware;

import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.middleware2.DelegateMiddleware;
import com.android.wacai.webview.middleware2.Next;
import com.android.wacai.webview.middleware2.Stop;
import com.android.wacai.webview.middleware2.StopMiddleware;

import rx.Subscription;

public class SubscriptionMiddleware implements DelegateMiddleware, StopMiddleware {
  private Subscription subscription;

  @Override
  public void handle(WebViewContext context, Stop stop, Next next) {
    if (subscription != null) {
      subscription.unsubscribe();
    }
    next.proceed();
  }

  @Override
  public void handle(WebViewContext wacWebViewContext, Stop stop) {
    if (subscription != null) {
      subscription.unsubscribe();
      subscription = null;
    }
  }
}
