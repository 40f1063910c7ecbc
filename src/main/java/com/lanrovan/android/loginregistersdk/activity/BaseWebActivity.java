/*
 * Hosts a WebView inside the shared title-bar layout and loads the start URL taken from the
 * launching intent. onCreate has to set the layout first, because findViewById only searches the
 * content area, and it fills the request headers before the first load so that they are sent with
 * it. configureSettings applies default settings and then calls the abstract configureWebView, so
 * a subclass can override any of those defaults. If the URL is not an http or https address, the
 * activity finishes with a toast instead of loading anything.
 */
package com.lanrovan.android.loginregistersdk.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanrovan.android.loginregistersdk.LoginUtils;
import com.lanrovan.android.loginregistersdk.R;
import com.lanrovan.lib.common.log.Logger;
import com.lanrovan.lib.common.sdk.SdkManager;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseWebActivity extends BaseActionBarActivity {
    private static final String TAG = BaseWebActivity.class.getSimpleName();
    private WebView webView;
    /**
     * Extra HTTP headers sent with the first page load. getHeaders returns this same map.
     */
    private Map<String, String> headers = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lr_act_browser);
        initWebView();
        loadStartUrl();
    }

    protected String getStartUrl() {
        return getIntent().getStringExtra("extra-start-url");
    }

    private void loadStartUrl() {
        String url = getStartUrl();
        // A null, empty or non-http(s) value fails this check and closes the screen.
        if (URLUtil.isNetworkUrl(url)) {
            Logger.debug(TAG, "first load url = " + url);
            webView.loadUrl(url, headers);
        } else {
            finish();
            LoginUtils.showToastResId(R.string.lr_bad_url);
        }
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.webView);
        configureSettings();
        initHeaders();
    }

    private void configureSettings() {
        WebSettings nSettings = webView.getSettings();
        nSettings.setJavaScriptEnabled(true);
        nSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Remove the built-in bridges that expose Java objects to page scripts
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // These interface names are removed only on platform versions that have
            // removeJavascriptInterface.
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        nSettings.setBuiltInZoomControls(false);
        nSettings.setSupportZoom(false);
        nSettings.setUseWideViewPort(true);
        nSettings.setNeedInitialFocus(true);
        nSettings.setDomStorageEnabled(true);
        // The subclass hook runs last, so its settings win over those set above.
        configureWebView(webView);
    }

    private void initHeaders() {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        SdkManager sdkMgr = SdkManager.getInstance();
        String deviceId = sdkMgr.getDeviceId();
        // Each header is added only when its value is non-empty, so a missing device id or market
        // code just leaves that header out.
        if (!TextUtils.isEmpty(deviceId)) {
            headers.put("X-DEVICEID", deviceId);
        }
        String marketCode = sdkMgr.getMarketCode();
        if (!TextUtils.isEmpty(marketCode)) {
            headers.put("X-MC", marketCode);
        }
        String appVersion = sdkMgr.getVersionName();
        if (!TextUtils.isEmpty(appVersion)) {
            headers.put("X-APPVER", appVersion);
        }
        // The X-PLATFORM header carries the numeric version code turned into a string.
        String platform = String.valueOf(sdkMgr.getVersionCode());
        if (!TextUtils.isEmpty(platform)) {
            headers.put("X-PLATFORM", platform);
        }
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    protected abstract void configureWebView(WebView webView);

    @Override
    public void onDestroy() {
        // After the base teardown, the decor view's children are removed, then the WebView is
        // hidden, emptied and destroyed. The field is set to null so this block runs only once.
        super.onDestroy();
        if (webView != null) {
            View decorView = getWindow().getDecorView();
            ((ViewGroup) decorView).removeAllViews();
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.clearCache(false);
            webView.destroy();
            webView = null;
        }
    }
}
