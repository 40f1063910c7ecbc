/*
 * Implements the WebViewHost side of a web page screen. It inflates the layout, creates a web view
 * through WebViewSdk's factory and attaches it to a WebViewControllerImpl, together with this
 * fragment and the "nuetron_name_space" and "from_url" arguments. The controller is then fed
 * resume, pause, destroy and activity-result events. Through the WebViewHost methods the fragment
 * shows a delayed loading overlay, swaps the web view for an error view and back, and installs a
 * back action. The RxJava timers for the delayed overlay are collected in one
 * CompositeSubscription, which onDestroy cancels.
 */
package com.android.lanrovan.webview.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.android.lanrovan.webview.R;
import com.android.wacai.webview.WebView2;
import com.android.wacai.webview.WebViewCallback;
import com.android.wacai.webview.WebViewHost;
import com.android.wacai.webview.WebViewPlugin;
import com.android.wacai.webview.WebViewSdk;
import com.android.wacai.webview.webview.WebViewControllerImpl;
import com.lanrovan.lib.common.device.ViewUtils;

import java.util.concurrent.TimeUnit;

import rx.subscriptions.CompositeSubscription;

public final class WacWebViewFragment extends Fragment implements WebViewHost {

    private ViewGroup webViewContainer;
    private View progressView;

    private WebView2 webView;
    private SwipeRefreshLayout refreshLayout;
    private WebViewControllerImpl webViewPresenter;
    private boolean progressShown;
    private View rootView;
    private WebViewCallback jsHelper;
    private View customView;
    private rx.functions.Func0<View> customViewCreator;
    private WebViewPlugin navBar;
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private boolean refreshEnabled = false;
    private rx.functions.Action0 backAction;
    private rx.functions.Func0<Boolean> backInterceptor;
    private Activity hostActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebViewSdk.initBridgeOnce();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.webv_webview, container, false);
        webViewContainer = (ViewGroup) ViewUtils.findView(rootView, R.id.webview_container);
        // The navigation bar is looked up before attach runs, so getNavBar already returns the
        // inflated bar rather than EMPTY during attach.
        initNavBar();
        initWebView();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // hostActivity is cached here and refreshed in onActivityCreated. isActivityAlive, finish
        // and setResult read this field rather than getActivity().
        hostActivity = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hostActivity = getActivity();
    }

    private void initWebView() {
        refreshLayout = (SwipeRefreshLayout) ViewUtils.findView(rootView, R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light);
        webView = WebViewSdk.getFactory().getFactory().createWebView(rootView.getContext());
        // Index 1 puts the web view after the container's first child, so the container must
        // already hold at least one child or addView throws. The values -1, -1 mean MATCH_PARENT
        // on both axes.
        webViewContainer.addView(webView.getView(), 1, new ViewGroup.LayoutParams(-1, -1));
        webViewPresenter = new WebViewControllerImpl(webView);
        // Arguments must be set before the view is created. A missing key passes null to attach.
        webViewPresenter.attach(this, getArguments().getString("nuetron_name_space"), getArguments().getString("from_url"));
        // refreshEnabled is only ever false in this class, so swipe-to-refresh stays disabled.
        refreshLayout.setEnabled(refreshEnabled);
    }

    private void initNavBar() {
        navBar = (WebViewPlugin) ViewUtils.findView(rootView, R.id.navbar);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webViewPresenter != null) {
            webViewPresenter.onResume(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webViewPresenter != null) {
            webViewPresenter.onPause(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webViewPresenter != null) {
            webViewPresenter.onDestroy(this);
        }
        // Cancelling the subscriptions stops a pending 500 ms timer from reaching
        // showDelayedProgress after destruction.
        subscriptions.unsubscribe();
    }

    /**
     * The checks run in a fixed priority: the action from addTask, then backInterceptor, then web
     * history, then a visible loading overlay. For example, with no action set and history
     * available, goBack runs and true is returned. A false result lets the activity do its default
     * back.
     */
    public boolean handleBackPressed() {
        final boolean handled;
        // Once addTask has installed a listener, it takes over every back press, including those
        // the page's history could have handled.
        if (backAction != null) {
            backAction.call();
            handled = true;
        } else if (backInterceptor != null && backInterceptor.call()) {
            handled = true;
        } else if (webView != null && webView.canGoBack()) {
            webView.goBack();
            handled = true;
        } else if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
            // A visible overlay is dismissed as a single back step.
            progressView.setVisibility(View.GONE);
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * progressShown makes repeated calls schedule only one delayed show until hideLoading resets
     * it.
     */
    private void showProgress(String message) {
        if (!progressShown) {
            progressShown = true;
            // The overlay is used only when jsHelper is null; getTheme returns this same field.
            if (jsHelper == null) {
                if (progressView == null) {
                    // The stub is inflated on the first call and progressView is reused afterward.
                    // It starts hidden so that only the timer path makes it visible.
                    ViewStub stub = (ViewStub) rootView.findViewById(R.id.viewStub_progress);
                    progressView = stub.inflate();
                    ViewUtils.hide(progressView);
                }
                TextView textView = (TextView) progressView.findViewById(R.id.webv_tvCircleValue);
                if (TextUtils.isEmpty(message)) {
                    textView.setText(R.string.webv_sdk_loading);
                } else {
                    textView.setText(message);
                }
                // No timer is scheduled when the host is gone or finishing, so the overlay is not
                // shown in that case.
                if (isActivityAlive()) {
                    // only show the progress view if loading takes longer than 500 ms
                    subscriptions.add(rx.Observable.timer(500L, TimeUnit.MILLISECONDS).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(t -> showDelayedProgress(t)));
                }
            }
        }
    }

    /**
     * If hideLoading ran within the delay, progressShown is false and the overlay stays hidden.
     */
    private void showDelayedProgress(Long delay) {
        if (progressShown) {
            progressView.bringToFront();
            ViewUtils.show(progressView);
        }
    }

    @Override
    public void hideLoading() {
        // Clearing the flag makes a pending timer do nothing and lets the next showProgress
        // schedule a new delay.
        progressShown = false;
        ViewUtils.hide(progressView);
    }

    private boolean isActivityAlive() {
        // A null host and a finishing host both count as not alive. isFinishing and finish are
        // built on this check.
        return hostActivity != null && !hostActivity.isFinishing();
    }

    @Override
    public boolean isFinishing() {
        return !isActivityAlive();
    }

    @Override
    public void finish() {
        if (isActivityAlive()) {
            hostActivity.finish();
        }
    }

    @Override
    public void setResult(int resultId, Intent intent) {
        if (hostActivity != null) {
            hostActivity.setResult(resultId, intent);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // The launch is dropped without notice when the fragment has no activity or is detached.
        if (getActivity() == null) {
            return;
        }
        if (isDetached()) {
            return;
        }
        // Dial intents are started plainly. Every other intent goes through startActivityForResult
        // with request code 10000, so its result reaches onActivityResult and the controller.
        if ("android.intent.action.DIAL".equals(intent.getAction())) {
            super.startActivity(intent);
        } else {
            startActivityForResult(intent, 10000);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (getActivity() == null) {
            return;
        }
        if (isDetached()) {
            return;
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (getActivity() == null) {
            return;
        }
        if (isDetached()) {
            return;
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, including those for request code 10000, is forwarded to the controller
        // after the default handling.
        webViewPresenter.onActivityResult(requestCode, resultCode, data);
    }

    public Activity getHostActivity() {
        // Prefers the cached activity and falls back to getActivity() before the cache is filled.
        return (hostActivity != null) ? hostActivity : getActivity();
    }

    @Override
    public WebViewPlugin getNavBar() {
        // Callers receive WebViewPlugin.EMPTY rather than null when the layout has no navbar view.
        return (navBar != null) ? navBar : WebViewPlugin.EMPTY;
    }

    @Override
    public View getRootView() {
        // Returns the top of the whole view hierarchy that contains rootView, not rootView itself.
        return rootView.getRootView();
    }

    @Override
    public void showLoading(String msg) {
        showProgress(msg);
    }

    @Override
    public void showErrorView(rx.functions.Func0<View> creator) {
        // A null creator keeps the previously registered one.
        if (creator != null) {
            customViewCreator = creator;
        }
    }

    @Override
    public WebViewCallback getTheme() {
        return jsHelper;
    }

    @Override
    public void pause() {
        // The error view is built on the first pause and reused. It is removed before being added
        // again because addView throws for a view that already has a parent.
        if (customView == null && customViewCreator != null) {
            customView = customViewCreator.call();
        }
        if (customView != null) {
            if (customView.getParent() != null) {
                webViewContainer.removeView(customView);
            }
            webViewContainer.addView(customView, new ViewGroup.LayoutParams(-1, -1));
            ViewUtils.hide(webView.getView());
            customView.bringToFront();
        }
        // Pausing also clears the loading overlay and the refresh spinner.
        hideLoading();
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void stopLoading() {
        if (webView != null) {
            webView.stopLoading();
        }
    }

    @Override
    public void resume() {
        // Reverses pause: the web view is shown again and the error view is detached but kept for
        // the next pause.
        ViewUtils.show(webView.getView());
        if (customView != null) {
            webViewContainer.removeView(customView);
        }
    }

    @Override
    public void addTask(rx.functions.Action0 listener) {
        // Replaces any earlier listener; handleBackPressed calls it ahead of all other back
        // handling.
        backAction = listener;
    }
}
