/*
 * Runs a third-party login flow in a WebView: the start URL is built from the requested provider,
 * SDK details and the current user's uuid, and the page reports back through a JavaScript bridge.
 * Only provider type 1 is supported; any other type shows a toast and yields no start URL. After
 * each page that loads, a message on LoginHandler injects script that passes a page element's text
 * to the bridge's saveInformation. The activity closes when the bridge calls onFinish, when one
 * specific account page starts or finishes loading, or when onPageFinished receives a null view.
 */
package com.lanrovan.android.loginregistersdk.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvotra.point.tracking.TrackingKey;
import com.lanrovan.android.loginregistersdk.JsBridgeChromeClient;
import com.lanrovan.android.loginregistersdk.LoginUrls;
import com.lanrovan.android.loginregistersdk.LoginUtils;
import com.lanrovan.android.loginregistersdk.R;
import com.lanrovan.android.loginregistersdk.SessionManager;
import com.lanrovan.android.loginregistersdk.widget.WebLoginBridge;
import com.lanrovan.lib.common.log.Logger;
import com.lanrovan.lib.common.sdk.SdkManager;

import java.lang.ref.WeakReference;

@TrackingKey(value = "LrThirdLoginWebActivity")
public class LrThirdLoginWebActivity extends BaseWebActivity implements WebLoginBridge.AuthorizeCallback {
	
	private LoginHandler webHandler;
	/**
	 * Stays -1 until loadStartUrl accepts a supported provider; getStartUrl builds nothing while
	 * it is -1.
	 */
	private int loginType = -1;
	
	@Override
	protected void configureWebView(WebView webView) {
		webHandler = new LoginHandler(webView);
    	// Exposes WebLoginBridge to page script under the same name the injected script calls,
    	// with this activity as its AuthorizeCallback.
    	webView.setWebChromeClient(new JsBridgeChromeClient("classNameBeExposedInJs", WebLoginBridge.class, this));
        webView.setWebViewClient(new LoginWebClient());
        // removeJavascriptInterface exists from API 11, so these built-in interface names are only
        // removed there and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
	}

	@Override
	protected void hideActionBar() {
		super.hideActionBar();
		// The provider is resolved here so that getStartUrl can read loginType.
		loadStartUrl();
	}

	private void loadStartUrl() {
		// A missing extra defaults to 1, so an intent without it opens the qq flow.
		int type =getIntent().getIntExtra("extra_type", 1);
		if(type == 1){
			setTitle(R.string.lr_third_tencent);
			loginType = type;
		}
		else{
			LoginUtils.showToastResId(R.string.lr_third_nonsupport);
		}
	}
	
	@Override
	protected String getStartUrl() {
		
		return (loginType == 1 ? buildLoginUrl("qq") : null);
	}

	private static String buildLoginUrl(String type) {
		SdkManager sdkMgr = SdkManager.getInstance();
		StringBuilder sb = new StringBuilder();
		String baseUrl = LoginUrls.getBaseUrl();
		Uri u = Uri.parse(baseUrl);
		// The host of the base URL from LoginUrls chooses between a staging and a production
		// origin for the login page.
		if (u.getHost().endsWith("staging.example")) {
			sb.append("http://www.staging.example:80");
		} else {
			sb.append("https://www.portal.example:443");
		}
		sb.append("/thirdpart/login!doLogin.action?source=");
		sb.append(type);
		sb.append("&phone=1");
		sb.append("");
		sb.append(sdkMgr.getVersionCode());
		sb.append("");
		sb.append(sdkMgr.getVersionName());
		// The device id is only added when it is present and non-empty.
		String did = sdkMgr.getDeviceId();
		if (null != did && did.length() > 0) {
			sb.append("");
			sb.append(did);
		}
		sb.append("");
		sb.append(sdkMgr.getMarketCode());
		sb.append("&skipBinding=1");
		sb.append("");
		// Reads the current session's user info, so SessionManager is expected to hold a user when
		// this screen loads.
		sb.append(SessionManager.getInstance().getUserInfo().getUuid());
		return sb.toString();
	}

	/**
	 * Called by the bridge when authorization ends, and closes the screen.
	 */
	@Override
	public void onFinish() {
		finish();
	}
    private class LoginWebClient extends WebViewClient {
		
    	@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		Logger.debug("shouldOverrideUrlLoading", "url = " + url);
    		// Every link is loaded in this same WebView rather than handed to another app.
    		view.loadUrl(url);
    		return true;
    	}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Reaching this page, in either this callback or onPageFinished, ends the flow.
			if ("http://www.portal.example/user/user.action".equals(url)) {
				finish();
			} 
		}

    	@Override
        public void onPageFinished(WebView view, String url) {
    		super.onPageFinished(view, url);
    		if(view != null){
    			if ("http://www.portal.example/user/user.action".equals(url)) {
    				finish();
    			} else{
    				// The background thread only posts a message; the handler delivers it on the
    				// looper of the thread that created it in configureWebView, which is where the
    				// script is run.
    				new Thread(new Runnable(){
						@Override
						public void run() {
							webHandler.sendEmptyMessageAtTime(0, 100);						
						}
    				}).start();
    			}
    		} else {
    			finish();
    		}
    	}
    }
	
	private static class LoginHandler extends Handler {
		
		/**
		 * A weak reference means a pending message does not keep the WebView alive; the message is
		 * dropped once the view is gone.
		 */
		private WeakReference<WebView> webViewRef;
		
		public LoginHandler(WebView webView) {
			this.webViewRef = new WeakReference<WebView>(webView);
		}

		@Override
		public void handleMessage(Message msg) {
			if(webViewRef != null && webViewRef.get() != null) {
				StringBuilder sb = new StringBuilder();
		    	// Calls the bridge's saveInformation with the inner text of the element whose id
		    	// is 'c'.
		    	sb.append("javascript:window.classNameBeExposedInJs.saveInformation");
		    	sb.append("(document.getElementById('c').innerText);");
		    	webViewRef.get().loadUrl(sb.toString());
			}
		}
	}
}
