/*
 * Holds the middleware chain until the session token is checked and, if near expiry, refreshed.
 * handle starts checkToken, which builds an Rx pipeline: checkUserInfo asks the router for user
 * info and emits whether the token is outdated, flatMap swaps in refreshTokenObservable when it
 * is, any error becomes true, and TokenResultAction calls onTokenChecked, which clears inProgress
 * and proceeds. The check runs only in debug mode with no check already running; otherwise the
 * chain proceeds at once. The stop handler unsubscribes a pending check.
 */
package com.android.lanrovan.webview.middleware;

import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.middleware2.DelegateMiddleware;
import com.android.wacai.webview.middleware2.Next;
import com.android.wacai.webview.middleware2.Stop;
import com.android.wacai.webview.middleware2.StopMiddleware;
import com.android.lanrovan.webview.utils.ActivityResultCallback;
import com.android.lanrovan.webview.utils.SessionCookieManager;
import com.android.wacai.webview.utils.WebViewHelper;
import com.android.lanrovan.webview.util.TimeSyncer;
import com.lanrovan.android.neutron.NeutronRouter;
import com.lanrovan.android.neutron.bundle.BundleFactory;
import com.lanrovan.android.neutron.bundle.NeutronBundle;
import com.lanrovan.android.neutron.bundle.NeutronCallBack;
import com.lanrovan.lib.common.log.Logger;
import com.lanrovan.lib.common.sdk.SdkManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TokenCheckMiddleware implements DelegateMiddleware, StopMiddleware {
  private static final String TAG = "TokenCheckMiddleWare";
  private static final String ACTION_USER_INFO = "nt://sdk-user/getuserinfo";
  private static final String ACTION_REFRESH_TOKEN = "nt://sdk-user/refreshtoken";
  /**
   * 86,400,000 ms, within int range; a token whose expiry is less than this ahead counts as due
   * for refresh.
   */
  private static final int ONE_DAY_IN_MS = 1000 * 3600 * 24;
  private Subscription subscription;
  /**
   * Set when a check starts and cleared only in onTokenChecked; while set, further handle calls
   * proceed without checking.
   */
  private AtomicBoolean inProgress = new AtomicBoolean(false);

  @Override
  public void handle(WebViewContext ctx, Stop stop, Next next) {
    checkToken(ctx, next);
  }

  @Override
  public void handle(WebViewContext wacWebViewContext, Stop stop) {
    if (subscription != null) {
      //手动反注册
      subscription.unsubscribe();
      subscription = null;
    }
  }

  private void checkToken(WebViewContext ctx, final Next next) {
    if (!inProgress.get() && SdkManager.getInstance().getExtractor().isDebug()) {
      inProgress.set(true);
      // Kept so the stop handler can cancel the pipeline before next.proceed runs.
      subscription = checkUserInfo(ctx).flatMap(new Func1<Boolean, Observable<Boolean>>() {
        @Override
        public Observable<Boolean> call(Boolean outdated) {
          if (outdated) {
            return refreshTokenObservable();
          } else {
            return Observable.just(true);
          }
        }
      })
      .onErrorReturn(FallbackTrueFunc.getInstance())
    .subscribe(TokenResultAction.create(this, next));
    } else {
      next.proceed();
    }
  }

  static Boolean alwaysTrue(Throwable throwable) {
    return true;
  }

  /**
   * The Boolean is ignored: the chain proceeds whether the token was valid, refreshed, had no
   * refresh route (false) or failed (true via the fallback).
   */
  void onTokenChecked(Next next, Boolean aBoolean) {
    inProgress.set(false);
    next.proceed();
  }

  private Observable<Boolean> checkUserInfo(final WebViewContext ctx) {
    // Without a user-info route the token counts as not outdated, so no request is made.
    boolean ableToUserInfo = WebViewHelper.isRoutable(ACTION_USER_INFO);
    if (!ableToUserInfo) {
      Logger.warn(TAG, "failed to getUserInfo from neutron.");
      return Observable.just(false);
    }
    return Observable.create(UserInfoSubscribe.create(this, ctx));
  }

  /**
   * Dispatches the user-info request from the host activity; every callback path ends the
   * subscriber with one value and completion, or with the router's error.
   */
  void requestUserInfo(final WebViewContext ctx, final Subscriber subscriber) {
    NeutronBundle bundle = BundleFactory.getInstance().createBundle(ACTION_USER_INFO);
    bundle.setActivity(ctx.getHost().getActivity());
    bundle.setCallBack(new NeutronCallBack() {
      @Override
      public void onDone(Object o) {
        parseUserInfo((String) o);
      }

      @Override
      public void onError(Error error) {
        subscriber.onError(error);
      }

      public void parseUserInfo(String userInfo) {
        final long tokenExpire;
        try {
          JSONObject object = new JSONObject(userInfo);
          // A missing tokenExpire gives 0, so offsetToken becomes -86,400,000 and the token is
          // treated as due, pending the server-time check.
          tokenExpire = object.optLong("tokenExpire");
        } catch (JSONException e) {
          subscriber.onNext(false);
          subscriber.onCompleted();
          return;
        }
        long time = System.currentTimeMillis();
        // Example: tokenExpire 200,000,000 gives offsetToken 113,600,000; local time 150,000,000
        // exceeds it, so server time is fetched.
        final long offsetToken = tokenExpire - ONE_DAY_IN_MS;
        boolean needAttempt = (time > offsetToken);
        if (!needAttempt) {
          subscriber.onNext(false);
          subscriber.onCompleted();
        } else {
          // The local clock alone doesn't decide: server time must also be past offsetToken before
          // the token is reported outdated.
          TimeSyncer.getInstance().getServerTime().subscribe(new ActivityResultCallback() {

            @Override
            public void onNext(Object o) {
              compareServerTime((Long) o);
            }

            @Override
            public void onError(Throwable e) {
              // 获取服务器时间失败时认为token仍然有效，交给服务端处理
              subscriber.onNext(false);
              subscriber.onCompleted();
            }

            public void compareServerTime(Long serverTime) {
              subscriber.onNext(serverTime > offsetToken);
              subscriber.onCompleted();
            }
          });
        }
      }
    });
    NeutronRouter.getInstance().dispatch2(bundle);
  }

  private Observable<Boolean> refreshTokenObservable() {
    // Without a refresh route it emits false, and the chain still proceeds.
    if (!NeutronRouter.getInstance().hasTarget(ACTION_REFRESH_TOKEN)) {
      Logger.warn(TAG, "failed to doRefreshToken");
      return Observable.just(false);
    }
    // subscribeOn makes requestRefreshToken's dispatch run on an IO scheduler thread.
    return Observable.create(RefreshTokenSubscribe.create(this))
      .subscribeOn(Schedulers.io());
  }

  void requestRefreshToken(final Subscriber subscribe) {
    NeutronBundle refreshTokenBundle = BundleFactory.getInstance().createBundle(ACTION_REFRESH_TOKEN);
    refreshTokenBundle.setCallBack(new NeutronCallBack() {
      @Override
      public void onDone(Object o) {
        // Auth cookies are set before true is emitted and the chain continues.
        SessionCookieManager.getInstance().setAuthCookies();
        subscribe.onNext(true);
        subscribe.onCompleted();
      }

      @Override
      public void onError(Error error) {
        // This error reaches onErrorReturn in checkToken and becomes true.
        subscribe.onError(error);
      }
    });
    NeutronRouter.getInstance().dispatch2(refreshTokenBundle);
  }
}
