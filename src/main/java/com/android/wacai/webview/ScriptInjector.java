package com.android.wacai.webview;

import android.webkit.ValueCallback;

import com.android.wacai.webview.bridge.JsCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Holds scripts in insertion order for evaluation by injectAll.
 */
public class ScriptInjector {

    private List<String> scripts;

    public ScriptInjector() {
        scripts = new ArrayList<>();
    }

    public void addScript(String js) {
        scripts.add(js);
    }

    /**
     * Each script is evaluated with no result callback. The list is kept, so every script runs
     * again on each call.
     */
    public void injectAll(WebViewContext ctx) {
        for (String script : scripts) {
            ctx.getWebView().evaluateJavascript(script, (ValueCallback) null);
        }
    }

    /**
     * emits true once the JS bridge answers the "testBridge" call
     */
    public rx.e_2<Boolean> checkBridge(WebViewContext ctx) {

        return rx.e_2.a(new rx.e_2.a_2() {
            @Override
            public void call(Object o) {
                // The subscriber arrives untyped and is cast before use.
                subscribe((rx.j) o);
            }

            public void subscribe(final rx.j<? super Boolean> subscriber) {
                ctx.getWebView().getJsBridge().call("testBridge", "", new JsCallback() {
                    @Override
                    public void onSuccess(String data) {
                        // onNext comes before onCompleted, so a single true is emitted for the
                        // answer.
                        subscriber.onNext(true);
                        subscriber.onCompleted();
                    }

                    // Failures and errors emit nothing from this callback, neither a value nor a
                    // terminal event.
                    @Override
                    public void onFailure(String errMsg) {
                    }

                    @Override
                    public void onError(int errCode, String errMessage) {
                    }
                });
            }
        })
                .b(1000L, TimeUnit.MILLISECONDS)
                .a(rx.a.b.a_2.a());
    }
}
