/*
 * Each JavaScript dialog callback builds a PopupDialog on the host activity with the same title,
 * shows it, ends the middleware chain with stop.run() and returns true to claim the event. Answers
 * go back through the WebViewListener: onPageStart for accept, onError for cancel, and
 * onPageFinished with the typed text for a prompt.
 */
package com.android.wacai.webview.middleware;

import android.content.DialogInterface;
import android.widget.EditText;

import com.android.wacai.webview.R;
import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.WebViewHost;
import com.android.wacai.webview.WebViewListener;
import com.android.wacai.webview.middleware2.Stop;
import com.android.wacai.webview.middleware2.WebViewAdapter;
import com.android.lanrovan.webview.widget.PopupDialog;

/**
 * Implements default JavaScript dialogs, such as alert, confirmation, etc.
 */
public class DialogPlugin extends WebViewAdapter {

    @Override
    public boolean onJsAlert(WebViewContext ctx, String url, String message, WebViewListener result, Stop stop) {
        // The alert is acknowledged through result.onPageStart() as soon as the dialog is
        // populated, not when the user taps the button, whose listener is null.
        PopupDialog builder = new PopupDialog(ctx.getHost().getActivity());
        builder.setTitle(R.string.webv_txtAlertTitleInfo);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.webv_txtSure, null);
        builder.populate();
        result.onPageStart();
        stop.run();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebViewContext ctx, String url, String message, final WebViewListener result, Stop stop) {
        PopupDialog builder = new PopupDialog(ctx.getHost().getActivity());
        builder.setTitle(R.string.webv_txtAlertTitleInfo);
        builder.setMessage(message);
        // The lambdas capture result, so the button tapped later, after this method has returned,
        // decides which listener call is made.
        builder.setPositiveButton(R.string.webv_txtSure, (dialog, which) -> onConfirmClick(result, dialog, which));
        builder.setNegativeButton(R.string.webv_txtCancel, (dialog, which) -> onCancelClick(result, dialog, which));
        builder.populate();
        stop.run();
        return true;
    }

    static void onCancelClick(WebViewListener result, DialogInterface dialog, int which) {
        result.onError();
    }

    static void onConfirmClick(WebViewListener result, DialogInterface dialog, int which) {
        result.onPageStart();
    }

    @Override
    public boolean onJsPrompt(WebViewContext ctx, String url, String message, String defaultValue, WebViewListener result, Stop stop) {
        WebViewHost host = ctx.getHost();
        PopupDialog builder = new PopupDialog(host.getActivity());
        builder.setTitle(R.string.webv_txtAlertTitleInfo);
        builder.setMessage(message);
        // A single-line EditText pre-filled with the page's default value is the dialog content;
        // its text is read only when the positive button is tapped.
        final EditText et = new EditText(host.getActivity());
        et.setSingleLine();
        et.setText(defaultValue);
        builder.setContentView(et);
        builder.setPositiveButton(R.string.webv_txtSure, (dialog, which) -> submitPrompt(result, et, dialog, which));
        builder.setNegativeButton(R.string.webv_txtCancel, (dialog, which) -> onPromptCancel(result, dialog, which));
        builder.populate();
        stop.run();
        return true;
    }

    /**
     * Passes the field's current text, possibly empty, as the prompt's answer.
     */
    private static void submitPrompt(WebViewListener result, EditText et, DialogInterface dialog, int which) {
        result.onPageFinished(et.getText().toString());
    }

    static void onPromptCancel(WebViewListener result, DialogInterface dialog, int which) {
        result.onError();
    }
}
