package com.android.wacai.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;
import android.webkit.WebChromeClient;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.lanrovan.webview.LifeCycleDispatcher;
import com.android.lanrovan.webview.middleware.SslErrorMiddleware;
import com.android.wacai.webview.jsbridge.handlers.JsHandlerRegistry;
import com.android.wacai.webview.middleware.DialogPlugin;
import com.android.wacai.webview.middleware.JsBridgeInjectPlugin;
import com.android.wacai.webview.middleware2.MiddlewareManager;
import com.lanrovan.lib.common.sdk.AppInfoProvider;
import com.lanrovan.lib.common.sdk.SdkManager;
import com.lanrovan.lib.common.sdk.TokenErrorHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A page's JS bridge calls (the prompt pipe), JS dialogs and SSL errors, through the WebView's
 * clients and the middleware chain, in the order MiddlewareRegistry adds these plugins.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewPageTest {

    private static boolean registered;
    private static JSONObject received;
    private static final List<Throwable> reported = new ArrayList<>();

    private TestHost host;
    private WebChromeClient chrome;

    @Before
    public void setUp() {
        if (!registered) {
            SdkManager.getInstance().init((Application) RuntimeEnvironment.getApplication(), new AppInfoProvider() {
                @Override public boolean isDebug() { return false; }
                @Override public long getTimestamp() { return 0; }
                @Override public String getChannel() { return "test"; }
                @Override public String getVersion() { return ""; }
                @Override public String getDeviceId() { return "device"; }
                @Override public boolean isTestMode() { return true; }
                @Override public String getBaseUrl() { return ""; }
            }, new TokenErrorHandler() {
                @Override public void handleTokenError(int code, String msg, RefreshListener listener) { }
                @Override public void handleTokenErrorCode(int code, String msg) { }
                @Override public void onException(Throwable e) { reported.add(e); }
            });
            MiddlewareManager.getInstance().addMiddleware(new SslErrorMiddleware());
            MiddlewareManager.getInstance().addMiddleware(new JsBridgeInjectPlugin());
            MiddlewareManager.getInstance().addMiddleware(new DialogPlugin());
            JsHandlerRegistry.register("echo", (ctx, params, callback) -> {
                received = params;
                callback.respond(params.toString());
            });
            registered = true;
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = new TestHost(activity);
        LifeCycleDispatcher.onWebViewCreate(host.context).subscribe();
        shadowOf(Looper.getMainLooper()).idle();
        chrome = shadowOf(host.webView).getWebChromeClient();
    }

    /** What the page's bridge script sends through window.web.handleMessageFromJs. */
    private static String pipeMessage(String action, JSONObject params, String callbackId) throws Exception {
        String data = new JSONObject().put("action", action).put("params", params).toString();
        JSONArray args = new JSONArray().put(data).put(JSONObject.NULL).put(JSONObject.NULL).put(callbackId).put(JSONObject.NULL);
        return new JSONObject().put("method", "handleMessageFromJs").put("args", args).toString();
    }

    private static JsPromptResult promptResult() {
        return new JsPromptResult(result -> { });
    }

    @Test
    public void bridgeCallReachesItsHandlerAndTheAnswerGoesBackToThePage() throws Exception {
        String script = shadowOf(host.webView).getLastEvaluatedJavascript();
        JsPromptResult result = promptResult();

        assertTrue(chrome.onJsPrompt(host.webView, "https://alpha.example/", pipeMessage("echo", new JSONObject().put("id", 7), "js_cb_1"), "", result));

        assertEquals(7, received.getInt("id"));
        String answer = shadowOf(host.webView).getLastEvaluatedJavascript();
        assertTrue(answer, answer.startsWith("javascript:try{WebViewJavascriptBridge && WebViewJavascriptBridge._handleMessageFromJava("));
        assertTrue(answer, answer.contains("js_cb_1") && answer.contains("responseData") && answer.contains("7"));
        assertFalse(answer.equals(script));
    }

    @Test
    public void unknownActionAnswersAnError() throws Exception {
        chrome.onJsPrompt(host.webView, "https://alpha.example/", pipeMessage("noSuchAction", new JSONObject(), "js_cb_2"), "", promptResult());

        String answer = shadowOf(host.webView).getLastEvaluatedJavascript();
        assertTrue(answer, answer.contains("js_cb_2") && answer.contains("BridgeError") && answer.contains("noSuchAction"));
    }

    @Test
    public void bridgeScriptIsInjectedIntoThePage() {
        host.context.getScripts().inject(host.context);

        String bridge = shadowOf(host.webView).getLastEvaluatedJavascript();
        assertTrue(bridge.contains("WebViewJavascriptBridge"));
    }

    private PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void alertShowsPopupDialogAndConfirms() {
        JsResult result = promptResult();

        assertTrue(chrome.onJsAlert(host.webView, "https://alpha.example/", "Saved", result));

        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        assertEquals("Saved", ((TextView) popup.getContentView().findViewById(R.id.wv_content)).getText().toString());
        assertTrue(resultOf(result));
    }

    @Test
    public void confirmAnswersTheButtonPressed() {
        JsResult ok = promptResult();
        chrome.onJsConfirm(host.webView, "https://alpha.example/", "Delete?", ok);
        latestPopup().getContentView().findViewById(R.id.wv_btnOk).performClick();
        assertTrue(resultOf(ok));

        JsResult cancel = promptResult();
        chrome.onJsConfirm(host.webView, "https://alpha.example/", "Delete?", cancel);
        PopupWindow popup = latestPopup();
        popup.getContentView().findViewById(R.id.wv_btnBack).performClick();
        assertFalse(resultOf(cancel));
        assertFalse(popup.isShowing());
    }

    @Test
    public void promptAnswersTheTypedText() {
        JsPromptResult result = promptResult();

        assertTrue(chrome.onJsPrompt(host.webView, "https://alpha.example/", "Your name?", "Ann", result));

        PopupWindow popup = latestPopup();
        EditText input = (EditText) ((android.view.ViewGroup) popup.getContentView().findViewById(R.id.wv_expansionView)).getChildAt(0);
        assertEquals("Ann", input.getText().toString());
        input.setText("Bob");
        popup.getContentView().findViewById(R.id.wv_btnOk).performClick();
        assertTrue(resultOf(result));
        assertEquals("Bob", result.getStringResult());
    }

    private static boolean resultOf(JsResult result) {
        return result.getResult();
    }

    private static class Handler extends SslErrorHandler {
        String answer;

        @Override
        public void proceed() {
            answer = "proceed";
        }

        @Override
        public void cancel() {
            answer = "cancel";
        }
    }

    private Handler sslError() {
        WebViewClient client = shadowOf(host.webView).getWebViewClient();
        Handler handler = new Handler();
        SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("bad.example", "nobody", "", ""), "https://bad.example/pay");
        client.onReceivedSslError(host.webView, handler, error);
        return handler;
    }

    @Test
    public void sslErrorAsksTheUserCancelStopsConfirmGoesOnForLaterErrorsToo() {
        Handler first = sslError();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.webv_tvContent)).getText().toString().startsWith("bad.example"));
        assertEquals(1, reported.size());
        dialog.findViewById(R.id.webv_tvCancel).performClick();
        assertEquals("cancel", first.answer);

        Handler second = sslError();
        ShadowDialog.getLatestDialog().findViewById(R.id.webv_tvConfime).performClick();
        assertEquals("proceed", second.answer);

        Handler third = sslError();
        assertEquals("proceed", third.answer);
    }
}
