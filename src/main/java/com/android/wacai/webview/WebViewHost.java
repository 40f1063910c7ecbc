package com.android.wacai.webview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * The screen that owns a WebView: gives its activity and view, starts activities, relays results
 * and exposes a plugin.
 */
public interface WebViewHost extends PluginProvider {

    Activity getActivity();

    void setUrl(String url);

    void setContentView(rx.c.e_2<View> call);

    void onActivityResult(int requestCode, Intent data);

    /**
     * @param listener listener
     */
    @Deprecated
    void setOnResultListener(rx.c.a_2 listener);

    void startActivity(Intent intent);

    View getView();

    void refresh();

    boolean isFullscreen();

    void pause();

    void resume();

    void finishHost();

    WebViewCallback getCallback();

}
