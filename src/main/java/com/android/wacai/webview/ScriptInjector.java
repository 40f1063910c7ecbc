/*
 * Collects JavaScript strings and later evaluates them in the context's WebView, and checks
 * whether the JS bridge is ready. evaluate only queues a script, and inject runs the queued
 * scripts without removing them, so calling inject again runs every script again. checkInjected
 * wraps one bridge round trip in an Observable.
 */
package com.android.wacai.webview;

import com.android.lanrovan.webview.jsbridge2.JsCallback;

import rx.Observable;
import rx.Subscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Holds scripts in insertion order for evaluation by inject.
 */
public class ScriptInjector {

    private List<String> scripts;

    public ScriptInjector() {
        scripts = new ArrayList<>();
    }

    public void evaluate(String js) {
        scripts.add(js);
    }

    public void inject(WebViewContext ctx) {
        for (String script : scripts) {
            // A null callback means the result of each script is ignored.
            ctx.getWebView().evaluateJavascript(script, null);
        }
    }

    /**
     * emits true once the JS bridge answers the "testBridge" call
     */
    public Observable<Boolean> checkInjected(WebViewContext ctx) {

        // Only respond emits; both fail callbacks do nothing, so a failed or silent bridge
        // surfaces as a timeout error after 1000 ms. Results and errors are delivered on the
        // Android main thread.
        return Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                // The raw OnSubscribe receives an untyped subscriber, so it is cast and forwarded
                // to the typed method below.
                subscribe((Subscriber) o);
            }

            public void subscribe(final Subscriber<? super Boolean> subscriber) {
                ctx.getWebView().getJsBridge().callHandler("testBridge", "", new JsCallback() {
                    @Override
                    public void respond(String data) {
                        subscriber.onNext(true);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void fail(String errMsg) {
                    }

                    @Override
                    public void fail(int errCode, String errMessage) {
                    }
                });
            }
        })
                .timeout(1000L, TimeUnit.MILLISECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }
}
