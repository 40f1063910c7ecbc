/*
 * Holds one process-wide ordered list of middlewares and runs it as a chain for a web view
 * context. createChain wraps the run in an Observable that, once subscribed, hands each middleware
 * in turn to the supplied callback together with Stop and Next continuations. The chain emits a
 * single null item and completes when Next runs past the last entry or when a Stop runs. runSync
 * instead loops over the same list on the calling thread and breaks at the first Stop.
 * Registration order is run order, and adding entries while a chain is running shifts the indexes
 * it reads.
 */
package com.android.wacai.webview.middleware2;

import android.os.Looper;

import com.android.wacai.webview.WebViewContext;
import com.android.lanrovan.webview.utils.ActivityResultCallback;
import com.lanrovan.lib.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.functions.Func4;

public class MiddlewareManager {

    private static final MiddlewareManager INSTANCE = new MiddlewareManager();

    /**
     * Not synchronized; chains read it by index at each step, so its current order is the run
     * order.
     */
    private List<Middleware> middlewares = new ArrayList<>();

    private MiddlewareManager() {

    }

    public static MiddlewareManager getInstance() {
        return INSTANCE;
    }

    public void addMiddlewares(List<Middleware> middleware) {
        middlewares.addAll(middleware);
    }

    public void addMiddleware(Middleware middleware) {
        middlewares.add(middleware);
    }

    public void addMiddlewareFirst(Middleware middleware) {
        middlewares.add(0, middleware);
    }

    /**
     * The callback decides how each middleware is invoked, and the chain ignores its return value.
     * Because of observeOn, the item and completion are delivered on the main thread.
     */
    public <R> Observable createChain(final WebViewContext ctx, final Func4<Middleware, WebViewContext, Stop, Next, R> middlewareCallback) {
        return Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                runChain(ctx, middlewareCallback, (Subscriber)o);
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    final void runChain(final WebViewContext ctx, final Func4 middlewareCallback, final Subscriber subscriber) {
        runFrom(0, subscriber, ctx, middlewareCallback);
    }

    /**
     * Fire-and-forget: chain errors go to the base callback's onError and are then logged.
     */
    public <R> void execute(final WebViewContext ctx, final Func4<Middleware, WebViewContext, Stop, Next, R> middlewareCallback) {
        createChain(ctx, middlewareCallback).subscribe(new ActivityResultCallback() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Logger.error("MiddlewareManager", "middleware error", e);
            }
        });
    }

    /**
     * Runs the middleware chain from {@code index} to the end.
     * @param index current middleware index.
     */
    private <R> void runFrom(final int index, final Subscriber subscriber, final WebViewContext ctx, final Func4<Middleware, WebViewContext, Stop, Next, R> middlewareCallback) {
        // A negative index, one past the end or a null entry all complete the subscriber, so a
        // null entry cuts off every middleware after it.
        if (isEnd(index)) {
            complete(subscriber);
        } else {
            // Worked case: proceed() at index 29 runs index 30 directly, while proceed() at index
            // 30 posts index 31 to the main looper, so direct recursion stays under 30 levels. A
            // proceed() from a background thread always posts, so every middleware after the first
            // starts on the main thread.
            final int maxRecur = 30;
            final Next next = new Next() {

                // Per step: a second proceed() on the same Next throws instead of running the rest
                // of the chain twice.
                private boolean called;

                @Override
                public synchronized void proceed() {
                    if (called) {
                        throw new IllegalStateException("you call next() more than once");
                    }
                    called = true;

                    // Continue synchronously on the main thread, but hop through the scheduler
                    // for the first step and every 30th step to bound the call depth.
                    if (index != 0 && index % maxRecur != 0 && Looper.getMainLooper().getThread() == Thread.currentThread()) {
                        runFrom(index + 1, subscriber, ctx, middlewareCallback);
                    } else {
                        Observable.empty().observeOn(AndroidSchedulers.mainThread()).subscribe(new ActivityResultCallback() {
                            @Override
                            public void onCompleted() {
                                runFrom(index + 1, subscriber, ctx, middlewareCallback);
                            }
                        });
                    }

                }
            };

            // Stop completes the subscriber at once, and no later middleware is invoked in this
            // run.
            final Stop stop = new Stop() {
                @Override
                public void run() {
                    finish(subscriber);
                }
            };
            // Read when the step runs, so the list's contents at that moment decide which
            // middleware is called.
            Middleware curMiddleware = middlewares.get(index);
            middlewareCallback.call(curMiddleware, ctx, stop, next);
        }
    }

    private void finish(Subscriber subscriber) {
        complete(subscriber);
    }

    /**
     * run middleware synchronously
     */
    public <R> R runSync(final Func2<Middleware, Stop, R> middlewareCallback) {
        // Each middleware gets a fresh StopFlag, so one stop never carries over to the next. The
        // result is the callback's value for the last middleware called (the one that stopped, or
        // the final entry), and null for an empty list.
        R result = null;
        for(final Middleware curMiddleWare:middlewares) {

            StopFlag stopWrapper = new StopFlag();
            result = middlewareCallback.call(curMiddleWare, stopWrapper.stop);

            if(stopWrapper.stopped) {

                if (Logger.enabled) {
                    Logger.debug("MiddlewareManager", "middleware " + curMiddleWare + " call stop.stop()");
                }
                break;
            }
        }
        return result;
    }

    /**
     * A chain that ends emits one null item and then completes, so subscribers can react in onNext
     * or in onCompleted.
     */
    private void complete(Subscriber subscriber) {
        subscriber.onNext(null);
        subscriber.onCompleted();
    }

    private boolean isEnd(int index) {
        return index < 0
                || index >= middlewares.size()
                || middlewares.get(index) == null;
    }

    /**
     * Turns Stop into a flag the loop checks after the callback returns; calling run() any number
     * of times only sets stopped.
     */
    class StopFlag {
        public boolean stopped = false;
        public Stop stop = () -> stop();

        private StopFlag() {
        }

        final void stop() {
            stopped = true;
        }
    }
}
