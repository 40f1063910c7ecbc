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
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.lanrovan.webview.LifeCycleDispatcher;
import com.android.lanrovan.webview.middleware.SslErrorMiddleware;
import com.android.wacai.webview.jsbridge.handlers.JsHandlerRegistry;
import com.android.wacai.webview.jsbridge.handlers.NavBarHandler;
import com.android.wacai.webview.middleware.DialogPlugin;
import com.android.wacai.webview.middleware.FileChooserPlugin;
import com.android.wacai.webview.middleware.JsBridgeInjectPlugin;
import com.android.wacai.webview.middleware2.MiddlewareManager;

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
            TestHost.initSdk(reported);
            MiddlewareManager.getInstance().addMiddleware(new SslErrorMiddleware());
            MiddlewareManager.getInstance().addMiddleware(new JsBridgeInjectPlugin());
            MiddlewareManager.getInstance().addMiddleware(new DialogPlugin());
            MiddlewareManager.getInstance().addMiddleware(new FileChooserPlugin());
            JsHandlerRegistry.register("setNavBar", new NavBarHandler());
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
        // as WebViewControllerImpl does once the create chain is through
        host.navBar.update();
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

    @Test
    public void setNavBarFromThePageShowsTitleAndButtons() throws Exception {
        JSONObject options = new JSONObject("{visible:true,theme:'blue',title:'Loans',subTitle:'Detail',"
                + "customButtonList:[{text:'Help',message:'showHelp()'}]}");

        chrome.onJsPrompt(host.webView, "https://alpha.example/", pipeMessage("setNavBar", options, "js_cb_3"), "", promptResult());

        assertEquals(View.VISIBLE, host.navBar.findViewById(R.id.abContainer).getVisibility());
        assertEquals("Loans", ((TextView) host.navBar.findViewById(R.id.wv_titleMain)).getText().toString());
        assertEquals("Detail", ((TextView) host.navBar.findViewById(R.id.wv_titleSub)).getText().toString());
        android.view.ViewGroup menu = host.navBar.findViewById(R.id.wv_web_btn_container);
        TextView help = (TextView) menu.getChildAt(0);
        assertEquals("Help", help.getText().toString());
        help.performClick();
        assertEquals("javascript:showHelp()", shadowOf(host.webView).getLastEvaluatedJavascript());
        host.navBar.findViewById(R.id.back_container).performClick();
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void fileChooserOffersCameraVideoGalleryAndAnswersThePickedUriOrNull() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Uri[][] answer = new Uri[1][];
        boolean[] answered = {false};

        assertTrue(chrome.onShowFileChooser(host.webView, uris -> { answer[0] = uris; answered[0] = true; }, null));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog chooser = ShadowDialog.getLatestDialog();
        ListView items = chooser.findViewById(R.id.content);
        assertEquals(4, items.getAdapter().getCount());
        assertEquals(host.activity.getString(R.string.webv_item_camera), items.getAdapter().getItem(1));
        items.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri picked = Uri.parse("content://media/external/images/1");
        shadowOf(host.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(picked, answer[0][0]);

        answered[0] = false;
        chrome.onShowFileChooser(host.webView, uris -> { answer[0] = uris; answered[0] = true; }, null);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answered[0]);
        assertEquals(null, answer[0]);
    }
}
