/*
 * Describes the screen that hosts a WebView2: its Activity and views, loading and error states,
 * results, navigation and lifecycle control, plus the theme callback and, through PluginProvider,
 * the navigation bar plugin.
 */
package com.android.wacai.webview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public interface WebViewHost extends PluginProvider {

    Activity getActivity();

    void showLoading(String message);

    void showErrorView(rx.functions.Func0<View> call);

    void setResult(int resultCode, Intent data);

    /**
     * @param listener listener
     */
    @Deprecated
    void addTask(rx.functions.Action0 listener);

    void startActivity(Intent intent);

    View getView();

    View getRootView();

    void finish();

    boolean isFinishing();

    void stopLoading();

    void pause();

    void resume();

    void hideLoading();

    WebViewCallback getTheme();

}
