package org.xwalk.core;

import android.content.Context;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * Stand-in for the Crosswalk web engine (org.xwalk.core), which is not served and is a whole
 * engine: only the members the project calls. The view renders nothing and runs no script: it keeps the
 * loaded URLs as its history and tells its clients that each page started and stopped.
 */
public class XWalkView extends FrameLayout {

    private final XWalkSettings settings = new XWalkSettings();
    private final XWalkNavigationHistory history = new XWalkNavigationHistory(this);
    private XWalkUIClient uiClient;
    private XWalkResourceClient resourceClient;
    private XWalkDownloadListener downloadListener;

    public XWalkView(Context context) {
        super(context);
    }

    public void setUIClient(XWalkUIClient client) {
        uiClient = client;
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
    }

    public void setDownloadListener(XWalkDownloadListener listener) {
        downloadListener = listener;
    }

    public XWalkSettings getSettings() {
        return settings;
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return history;
    }

    public void load(String url, String content, Map<String, String> headers) {
        history.push(url);
        show(url);
    }

    void show(String url) {
        if (uiClient != null) {
            uiClient.onPageLoadStarted(this, url);
        }
        if (resourceClient != null) {
            resourceClient.onProgressChanged(this, 100);
        }
        if (uiClient != null) {
            uiClient.onPageLoadStopped(this, url, XWalkUIClient.LoadStatus.FINISHED);
        }
    }

    public String getUrl() {
        return history.current();
    }

    public String getTitle() {
        return history.current();
    }

    public void reload(int mode) {
        String url = getUrl();
        if (url != null) {
            show(url);
        }
    }

    public void stopLoading() {
    }

    /** No script engine: the callback, if any, gets null. */
    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        if (callback != null) {
            callback.onReceiveValue(null);
        }
    }

    public void onDestroy() {
        history.clear();
        uiClient = null;
        resourceClient = null;
        downloadListener = null;
    }
}
