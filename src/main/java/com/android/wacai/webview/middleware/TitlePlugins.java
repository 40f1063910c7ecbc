/*
 * Groups two nested middlewares that act on the host and its navigation bar. ErrorTitlePlugin
 * pauses the host on a load error and chooses the bar title when loading ends. LoadTimeoutPlugin
 * shows a loading indicator if progress is still low after a configured delay, hides it once
 * progress passes 25, and cancels its timer on resource events or stop. A host theme, when
 * present, takes over progress display.
 */
package com.android.wacai.webview.middleware;

import android.text.TextUtils;

import com.android.wacai.webview.BlankPage;
import com.android.wacai.webview.ConfigHolder;
import com.android.wacai.webview.R;
import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.WebViewPlugin;
import com.android.lanrovan.webview.error.WebErrorInfo;
import com.android.wacai.webview.middleware2.Next;
import com.android.wacai.webview.middleware2.ResourceMiddleware;
import com.android.wacai.webview.middleware2.Stop;
import com.android.wacai.webview.middleware2.StopMiddleware;
import com.android.wacai.webview.middleware2.WebViewAdapter;
import com.android.lanrovan.webview.utils.ActivityResultCallback;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Manages navigation bar state, such as 'loading' progress, title and error status.
 */
public class TitlePlugins {

    /**
     * Displays a network error message
     */
    public static class ErrorTitlePlugin extends WebViewAdapter implements ResourceMiddleware {
        /**
         * Set by an error event and cleared by the next error-free one, which then shows the
         * network error title instead of the page title.
         */
        private boolean hasError;

        @Override
        public void handle(final WebViewContext ctx, WebErrorInfo error, Stop stop, Next next) {
            if (error != null) {
                hasError = true;
                ctx.getHost().pause();
                next.proceed();
            } else {
                WebViewPlugin navBar = ctx.getHost().getNavBar();
                // Example: an error followed by a success shows the network error title and leaves
                // the host paused; a further success resumes the host and shows the page title.
                if (hasError) {
                    navBar.setTitle(ctx.getHost().getActivity().getString(R.string.webv_txtNetworkError));
                } else {
                    ctx.getHost().resume();
                    String title = ctx.getWebView().getTitle();
                    if (title != null && !TextUtils.equals(BlankPage.getFileName(), title)) {
                        navBar.setTitle(title);
                    }
                }
                hasError = false;
                next.proceed();
            }
        }
    }

    public static class LoadTimeoutPlugin extends WebViewAdapter implements StopMiddleware, ResourceMiddleware {
        /**
         * Pending loading-indicator timer; replaced on each URL change and cleared by
         * cancelTimeout.
         */
        private Subscription timeoutSubscription;

        /**
         * Latest reported progress, read by the timer's filter.
         */
        private transient int progress;

        @Override
        public void onUrlChange(final WebViewContext ctx, String url, Stop stop, Next next) {
            if (ctx.getHost().getTheme() != null) {
                ctx.getHost().getTheme().hide();
                next.proceed();
            } else {
                final ConfigHolder.ConfigData config = ConfigHolder.getInstance().getData();
                if (config == null) {
                    ctx.getHost().showLoading("");
                    next.proceed();
                } else {
                    // Any timer from the previous URL is cancelled first, which also resets
                    // progress to 0.
                    cancelTimeout();

                    // config.version is the delay in milliseconds and config.ratio the progress
                    // threshold; with 800 and 50, progress 30 at 800 ms shows loading, while
                    // progress 70 shows nothing.
                    timeoutSubscription = Observable.timer(config.version, TimeUnit.MILLISECONDS)
                        .filter(o -> isTimedOut(config, o))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ActivityResultCallback() {
                            @Override
                            public void onNext(Object o) {
                                onTimeout((Long) o);
                            }

                            public void onTimeout(Long o) {
                                if (!ctx.getHost().isFinishing()) {
                                    ctx.getHost().showLoading("");
                                }
                            }
                        });
                    next.proceed();
                }
            }
        }

        private Boolean isTimedOut(ConfigHolder.ConfigData config, Long aLong) {
            return progress < config.ratio;
        }

        @Override
        public void onProgress(WebViewContext ctx, int progress, Stop stop, Next next) {
            this.progress = progress;
            // Blank start URLs get no progress display. Otherwise the theme shows each value, or
            // without a theme the loading indicator is hidden once progress passes 25.
            if (!BlankPage.isBlankUrl(ctx.getWebView().getStartUrl())) {
                if (ctx.getHost().getTheme() != null) {
                    ctx.getHost().getTheme().setProgress(progress);
                } else if (progress > 25) {
                    ctx.getHost().hideLoading();
                }
            }
            next.proceed();
        }

        @Override
        public void handle(WebViewContext ctx, WebErrorInfo webError, Stop stop, Next next) {
            // A resource event, error or not, ends the timeout, so a page that finishes before the
            // delay never shows loading.
            cancelTimeout();
            next.proceed();
        }

        @Override
        public void handle(WebViewContext ctx, Stop stop) {
            cancelTimeout();
        }

        /**
         * Resetting progress to 0 means a new timer sees low progress until onProgress reports
         * again.
         */
        private void cancelTimeout() {
            progress = 0;
            if (timeoutSubscription != null) {
                if (!timeoutSubscription.isUnsubscribed()) {
                    timeoutSubscription.unsubscribe();
                }
            }
            timeoutSubscription = null;
        }

        @Override
        public void onTitleChange(WebViewContext ctx, String title, Stop stop, Next next) {
            if (!TextUtils.equals(title, BlankPage.getFileName())) {
                ctx.getHost().getNavBar().setTitle(title);
            }
            next.proceed();
        }
    }
}
