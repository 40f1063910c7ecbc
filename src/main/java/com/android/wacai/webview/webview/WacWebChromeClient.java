/*
 * Routes a WebView's chrome callbacks to LifeCycleDispatcher along with the WebViewContext given
 * at construction. JavaScript alert, confirm and prompt are cancelled outright when hasActiveHost
 * is false. Otherwise the dispatcher gets a WebViewListener whose callbacks settle the pending
 * dialog. File picking arrives through the legacy openFileChooser overloads or through
 * onShowFileChooser, and each path hands the dispatcher a single-Uri callback. The
 * onShowFileChooser path keeps its array callback in filePathCallback until onFileChosen answers
 * it.
 */
package com.android.wacai.webview.webview;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Message;
import android.support.annotation.Keep;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.android.lanrovan.webview.LifeCycleDispatcher;
import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.WebViewHost;
import com.android.wacai.webview.WebViewListener;

public class WacWebChromeClient extends WebChromeClient {
    /**
     * Holds at most one pending onShowFileChooser request, and is null when none is waiting.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private final String tag = "WacWebChromeClient";
    private WebViewContext webViewContext;

    public WacWebChromeClient(WebViewContext webViewContext) {
        this.webViewContext = webViewContext;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        // Closing a window from script finishes the host only when the host is still active.
        if (hasActiveHost()) {
            this.webViewContext.getHost().finish();
        }
    }

    /**
     * False with no context, no host, or a finishing host; dialogs are then cancelled without
     * being shown.
     */
    private boolean hasActiveHost() {
        if (this.webViewContext != null) {
            WebViewHost host = this.webViewContext.getHost();
            return host != null && !host.isFinishing();
        }
        return false;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        final boolean processed;
        // Returning true after cancel tells the WebView the dialog is handled, so no default
        // dialog appears.
        if (!hasActiveHost()) {
            result.cancel();
            processed = true;
        } else {
            // The dispatcher's return value becomes the handled flag. The listener confirms the
            // dialog on onPageFinished or onPageStart and cancels it on onError.
            processed = LifeCycleDispatcher.onJsAlert(webViewContext, url, message, new WebViewListener() {
                @Override
                public void onPageFinished(String url) {
                    result.confirm();
                }

                @Override
                public void onPageStart() {
                    result.confirm();
                }

                @Override
                public void onError() {
                    result.cancel();
                }
            });
        }
        return processed;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        final boolean processed;
        if (!hasActiveHost()) {
            result.cancel();
            processed = true;
        } else {
            // Uses the same listener mapping as onJsAlert.
            processed = LifeCycleDispatcher.onJsConfirm(webViewContext, url, message, new WebViewListener() {
                @Override
                public void onPageFinished(String url) {
                    result.confirm();
                }

                @Override
                public void onPageStart() {
                    result.confirm();
                }

                @Override
                public void onError() {
                    result.cancel();
                }
            });
        }
        return processed;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        final boolean processed;
        if (!hasActiveHost()) {
            result.cancel();
            processed = true;
        } else {
            processed = LifeCycleDispatcher.onJsPrompt(webViewContext, url, message, defaultValue, new WebViewListener() {
                @Override
                public void onPageFinished(String url) {
                    // The string passed to onPageFinished becomes the prompt's answer, while
                    // onPageStart confirms without a value.
                    result.confirm(url);
                }

                @Override
                public void onPageStart() {
                    result.confirm();
                }

                @Override
                public void onError() {
                    result.cancel();
                }
            });
        }
        return processed;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        LifeCycleDispatcher.onReceivedTitle(webViewContext, title);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Returning true marks every console message as handled, so the WebView's default console
        // logging is skipped.
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        LifeCycleDispatcher.onProgressChanged(webViewContext, newProgress);
    }

    static void deliverCaptureResult(ValueCallback fileChooser, Uri result) {
        fileChooser.onReceiveValue(result);
    }

    @Keep
    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        // Wraps the raw callback so the dispatcher always gets a typed ValueCallback<Uri>;
        // acceptType and capture are never passed on.
        ValueCallback<Uri> fileChooser = value -> deliverCaptureResult(valueCallback, value);
        LifeCycleDispatcher.onShowFileChooser(webViewContext, fileChooser);
    }

    static void deliverAcceptResult(ValueCallback fileChooser, Uri result) {
        fileChooser.onReceiveValue(result);
    }

    @Keep
    public void openFileChooser(ValueCallback valueCallback, String acceptType) {
        ValueCallback<Uri> fileChooser = value -> deliverAcceptResult(valueCallback, value);
        LifeCycleDispatcher.onShowFileChooser(webViewContext, fileChooser);
    }

    static void deliverDefaultResult(ValueCallback fileChooser, Uri result) {
        fileChooser.onReceiveValue(result);
    }

    @Keep
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        ValueCallback<Uri> fileChooser = value -> deliverDefaultResult(valueCallback, value);
        LifeCycleDispatcher.onShowFileChooser(webViewContext, fileChooser);
    }

    @TargetApi(value = 21)
    @Override
    @Keep
    public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // A request that is still pending is answered with null, which the WebView treats as a
        // cancel, before it is replaced.
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
            this.filePathCallback = null;
        }

        this.filePathCallback = filePathCallback;
        try {
            ValueCallback<Uri> fileChooser = this::onFileChosen;
            LifeCycleDispatcher.onShowFileChooser(webViewContext, fileChooser);
            // Returning true means the app will answer filePathCallback. If dispatching throws,
            // the slot is cleared and false lets the WebView treat the chooser as not shown.
            return true;
        } catch (Throwable e) {
            this.filePathCallback = null;
        }
        return false;
    }

    final void onFileChosen(Uri result) {
        if (result != null) {
            // A single chosen Uri becomes a one-element array, and null reports a cancel.
            filePathCallback.onReceiveValue(new Uri[]{result});
        } else {
            filePathCallback.onReceiveValue(null);
        }
        // Clearing the slot afterwards lets the next onShowFileChooser start without cancelling
        // this finished request.
        filePathCallback = null;
    }
}
