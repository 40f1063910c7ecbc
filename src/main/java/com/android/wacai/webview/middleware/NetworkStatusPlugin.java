/*
 * Pushes network-type changes to the page. handleError registers a connectivity broadcast receiver
 * for each WebViewContext, and each broadcast recomputes the status and schedules a changed value
 * for the page's onNetStatChange bridge handler. The stop hook unregisters that context's receiver
 * and cancels any pending send. lastStatus and subscription are single fields shared by every
 * registered context.
 */
package com.android.wacai.webview.middleware;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.middleware2.ErrorMiddleware;
import com.android.wacai.webview.middleware2.Next;
import com.android.wacai.webview.middleware2.Stop;
import com.android.wacai.webview.middleware2.StopMiddleware;
import com.android.lanrovan.webview.utils.ActivityResultCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class NetworkStatusPlugin implements ErrorMiddleware, StopMiddleware {

    /**
     * Last status sent or scheduled; a broadcast that yields the same value does nothing.
     */
    private String lastStatus;
    private Subscription subscription;
    /**
     * WeakReference keys compare by identity, so lookups iterate and compare referents instead of
     * calling get with a new reference.
     */
    private Map<WeakReference<WebViewContext>, BroadcastReceiver> receivers = new HashMap<>();

    @Override
    public void handleError(final WebViewContext ctx, Stop stop, Next next) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNetworkStatus(ctx);
            }
        };
        // The receiver captures ctx strongly, while the map key holds it weakly.
        receivers.put(new WeakReference<WebViewContext>(ctx), receiver);
        ctx.getHost().getActivity().registerReceiver(receiver, filter);
        next.proceed();
    }

    public void updateNetworkStatus(final WebViewContext ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getHost().getActivity().getApplicationContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        final String status;
        // Wi-Fi wins when both networks are connected; with neither connected, or both infos null,
        // the status is none.
        if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
            status = "wifi";
        } else if (mobNetInfo != null && mobNetInfo.isConnected()) {
            status = "mobile";
        } else {
            status = "none";
        }
        if (TextUtils.equals(status, lastStatus)) {
            return;
        }
        lastStatus = status;

        // Cancelling the pending send means only the latest change within the second is delivered;
        // wifi, then none, then mobile in quick succession sends only mobile.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // After one second, tell the page about the new status if the bridge is present
        subscription = Observable.timer(1L, TimeUnit.SECONDS)
            .flatMap(new Func1() {
                @Override
                public Object call(Object o) {
                    return loadNetworkState((Long) o);
                }

                public Observable<Boolean> loadNetworkState(Long aLong) {
                    return ctx.getScripts().checkInjected(ctx)
                        .subscribeOn(AndroidSchedulers.mainThread());
                }
            }).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new ActivityResultCallback() {
                @Override
                public void onNext(Object o) {
                    notifyNetStatChange((Boolean) o);
                }

                public void notifyNetStatChange(Boolean o) {
                    if (o) {
                        ctx.getWebView().getJsBridge().callHandler("onNetStatChange", status);
                    }
                }
            });
    }

    @Override
    public void handle(WebViewContext ctx, Stop stop) {
        WeakReference<WebViewContext> targetRef = null;
        for (WeakReference<WebViewContext> ctxRef : receivers.keySet()) {
            // The referent is matched by identity; cleared references are skipped.
            if (ctxRef.get() != null && ctxRef.get() == ctx) {
                targetRef = ctxRef;
                BroadcastReceiver receiver = receivers.get(targetRef);
                if (receiver != null) {
                    ctx.getHost().getActivity().unregisterReceiver(receiver);
                }
                break;
            }
        }
        // When no entry matched, targetRef stays null, and removing the null key leaves the
        // HashMap unchanged.
        receivers.remove(targetRef);
        // The shared subscription is cancelled even if it was scheduled for another context.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }
}
