/*
 * Rx success action bound to one TokenCheckMiddleware and one chain step: when the token pipeline
 * emits, it passes the Boolean result and that Next to onTokenChecked, which resumes the chain.
 */
package com.android.lanrovan.webview.middleware;

import com.android.wacai.webview.middleware2.Next;

import rx.functions.Action1;

final class TokenResultAction implements Action1 {

  private final TokenCheckMiddleware middleware;
  private final Next next;

  private TokenResultAction(TokenCheckMiddleware middleware, Next next) {
    this.middleware = middleware;
    this.next = next;
  }

  public static Action1 create(TokenCheckMiddleware middleware, Next next) {
    return new TokenResultAction(middleware, next);
  }

  @Override
  public void call(Object aBoolean) {
    middleware.onTokenChecked(next, ((Boolean) aBoolean));
  }
}
