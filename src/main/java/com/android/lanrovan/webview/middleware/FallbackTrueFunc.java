/*
 * Shared stateless function that maps any Throwable to true via TokenCheckMiddleware.alwaysTrue,
 * letting onErrorReturn turn failures into success.
 */
package com.android.lanrovan.webview.middleware;

import rx.functions.Func1;

final class FallbackTrueFunc implements Func1 {

  private static final FallbackTrueFunc instance = new FallbackTrueFunc();

  private FallbackTrueFunc() {
  }

  public static Func1 getInstance() {
    return instance;
  }

  @Override
  public Object call(Object o) {
    return TokenCheckMiddleware.alwaysTrue(((Throwable) o));
  }
}
