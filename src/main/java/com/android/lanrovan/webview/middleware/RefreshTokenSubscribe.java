/*
 * OnSubscribe bound to one TokenCheckMiddleware: each subscription hands the new subscriber to
 * requestRefreshToken, which later emits the refresh result or an error to it.
 */
package com.android.lanrovan.webview.middleware;

import rx.Observable;
import rx.Subscriber;

final class RefreshTokenSubscribe implements Observable.OnSubscribe {

  private final TokenCheckMiddleware middleware;
  private RefreshTokenSubscribe(TokenCheckMiddleware middleware) {
    this.middleware = middleware;
  }

  public static Observable.OnSubscribe create(TokenCheckMiddleware middleware) {
    return new RefreshTokenSubscribe(middleware);
  }

  @Override
  public void call(Object o) {
    middleware.requestRefreshToken((Subscriber) o);
  }
}
