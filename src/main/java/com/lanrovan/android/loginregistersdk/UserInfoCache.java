package com.lanrovan.android.loginregistersdk;

import com.android.volley.Response;
import com.lanrovan.android.loginregistersdk.model.TokenResponse;
import com.lanrovan.android.loginregistersdk.request.LoginApi;
import com.lanrovan.android.loginregistersdk.request.LoginResponse;
import com.lanrovan.lib.wacvolley.toolbox.WacError;
import com.lanrovan.lib.wacvolley.toolbox.WacErrorListener;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;

/**
 * Coalesces token refreshes behind one shared rx Observable. Each subscription joins a list
 * guarded by a static lock, and a new refresh request starts at most once per 10-second window.
 * The refresh result goes to all waiting subscribers, after which the list is cleared and the
 * response cached, so subscribers inside the window get it replayed. The success path announces
 * login and the error path announces logout through LoginStateNotifier.
 */
public class UserInfoCache {

    private static final UserInfoCache instance = new UserInfoCache();
    /**
     * Static and reentrant, so the dispatch methods can lock again while call() already holds it.
     * Subscriber callbacks run while the lock is held.
     */
    private static final Object lock = new Object();

    public static UserInfoCache getInstance() {
        return instance;
    }

    private UserInfoCache() {
    }

    private LoginResponse cachedResponse;
    /**
     * Start time of the last refresh. Because it starts at 0, the first subscription triggers a
     * refresh.
     */
    private long lastFetchTime;
    private ArrayList<Subscriber<? super LoginResponse>> subscribers = new ArrayList<>();

    private void dispatchNext(LoginResponse response) {
        synchronized (lock) {
            for (Subscriber<? super LoginResponse> subscriber : subscribers) {
                subscriber.onNext(response);
            }
        }
    }

    private void dispatchError(LoginResponse response, Throwable e) {
        synchronized (lock) {
            for (Subscriber<? super LoginResponse> subscriber : subscribers) {
                subscriber.onError(e);
            }
            subscribers.clear();
            // A cached failure makes later subscribers inside the window fail too, with the same
            // message.
            cachedResponse = response;
        }
    }

    private void dispatchCompleted(LoginResponse response) {
        synchronized (lock) {
            for (Subscriber<? super LoginResponse> subscriber : subscribers) {
                subscriber.onCompleted();
            }
            subscribers.clear();
            cachedResponse = response;
        }
    }

    private Observable<LoginResponse> observable = Observable.create(new Observable.OnSubscribe<LoginResponse>() {

        @Override
        public void call(Subscriber<? super LoginResponse> subscriber) {
            synchronized (lock) {
                subscribers.add(subscriber);

            // within 10 seconds of the last request, reuse its result instead of refreshing again
            if (Math.abs(System.currentTimeMillis() - lastFetchTime) < 10 * 1000){

                // A null cache inside the window means the refresh is still running, so the
                // subscriber just waits in the list. For example, a subscribe at 0 s starts the
                // refresh, a subscribe at 3 s waits, and a reply at 4 s reaches both.
                if (cachedResponse != null) {
                    // When cachedResponse is set, the dispatch that set it also cleared the list,
                    // so only the new subscriber is served.
                    if (cachedResponse.isSuccess()){
                        // A cached success reaches the subscriber as onNext followed by onCompleted.
                        dispatchNext(cachedResponse);
                        dispatchCompleted(cachedResponse);
                    } else {
                        dispatchError(cachedResponse,new Throwable(cachedResponse.msg));
                    }
                }


            } else {

                // Cleared first so subscribers arriving before the reply wait instead of getting
                // the previous result. The time is set before the call so those subscribers count
                // as inside the window.
                cachedResponse = null;
                lastFetchTime = System.currentTimeMillis();

                LoginApi.refreshTokenAsync(new Response.Listener<TokenResponse>() {
                    @Override
                    public void onResponse(TokenResponse response) {
                        LoginResponse res = new LoginResponse();
                        res.code = response.businessCode;
                        res.msg = response.errorMessage;

                        // Login is announced for every reply, whatever its businessCode.
                        // isSuccess() only matters for later cache hits, which replay a
                        // non-success reply as onError.
                        LoginStateNotifier.getInstance().notifyLogin();
                        UserInfoCache.getInstance().dispatchNext(res);
                        UserInfoCache.getInstance().dispatchCompleted(res);
                    }
                }, new WacErrorListener() {
                    @Override
                    public void onErrorResponse(WacError wacError) {
                        LoginResponse response = new LoginResponse();
                        response.code = wacError.getErrCode();
                        response.msg = wacError.getMessage();

                        LoginStateNotifier.getInstance().notifyLogout();
                        UserInfoCache.getInstance().dispatchError(response, new Throwable(wacError.getMessage()));
                    }
                });
            }
            }

        }
    });

    public Observable<LoginResponse> getObservable() {
        return observable;
    }
}
