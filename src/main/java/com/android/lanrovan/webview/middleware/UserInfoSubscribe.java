/*
 * OnSubscribe bound to a TokenCheckMiddleware and a WebViewContext: each subscription calls
 * requestUserInfo with that context and the new subscriber, so each subscriber triggers its own
 * user-info request and receives its outcome.
 */
package com.android.lanrovan.webview.middleware;

import com.android.wacai.webview.WebViewContext;

import rx.Observable;
import rx.Subscriber;

final class UserInfoSubscribe implements Observable.OnSubscribe {

  private final TokenCheckMiddleware middleware;
  private final WebViewContext context;

  private UserInfoSubscribe(TokenCheckMiddleware middleware, WebViewContext context) {
    this.middleware = middleware;
    this.context = context;
  }

  public static Observable.OnSubscribe create(TokenCheckMiddleware middleware, WebViewContext context) {
    return new UserInfoSubscribe(middleware, context);
  }

  @Override
  public void call(Object o) {
    middleware.requestUserInfo(context, (Subscriber) o);
  }
}
