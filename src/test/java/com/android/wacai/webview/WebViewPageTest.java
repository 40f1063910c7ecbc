/*
 * Drives one page opened through WebPage under Robolectric and checks what the screen and its
 * WebView clients do. It covers the first load of a blank asset before the real URL, bridge calls
 * answered by script, JS alert/confirm/prompt shown as popups, the SSL prompt, the file chooser
 * and the order of the URL middlewares. Each test first opens its page, and open() fills the page,
 * host and chrome fields that sslError() and the dialog checks read. Results are read back from
 * Robolectric shadows: toasts, dialogs, popups, started activities and evaluated JavaScript.
 * WebPage.settle() sits between steps whose effects the next assertion depends on.
 */
package com.android.wacai.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.lanrovan.webview.util.TimeSyncer;
import com.lanrovan.android.loginregistersdk.LoginTestHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A page opened by WebViewSdk.openUrl in WacWebViewActivity: its load, the JS bridge calls (the
 * prompt pipe), JS dialogs, SSL errors and the file chooser, through the WebView's clients and the
 * middleware chain the app's start registered.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewPageTest {

    /**
     * The asset the WebView loads first. A test ends that load with page.finish(BLANK), after
     * which lastUrl() reports the requested URL.
     */
    private static final String BLANK = "file:///android_asset/blank.html";

    /**
     * Set by open() and read by the helpers below. JUnit builds a new instance per test, so no
     * page carries over from one test to the next.
     */
    private WebPage page;
    private WebView host;
    private WebChromeClient chrome;

    /**
     * Opens the default page and keeps its WebView and chrome client, which the dialog, SSL and
     * file-chooser tests call directly.
     */
    private void open() {
        page = WebPage.open("https://alpha.example/home");
        host = page.webView;
        chrome = page.chrome;
    }

    /**
     * A JsPromptResult with a receiver that does nothing, so confirm() and cancel() only record
     * the answer that getResult() and getStringResult() report later. Because JsPromptResult
     * extends JsResult, the same helper also serves alert and confirm.
     */
    private static JsPromptResult promptResult() {
        return new JsPromptResult(result -> { });
    }

    @Test
    public void openUrlShowsTheFragmentWithItsNavBarAndLoadsTheUrlNoNetworkToastsAndCloses() throws Exception {
        open();
        assertFalse(page.activity.isFinishing());
        assertEquals(View.VISIBLE, page.navBar().getVisibility());
        // Right after opening, the last load is the blank asset. The requested URL follows only
        // once that load is finished, as the next two lines check.
        assertEquals(BLANK, page.lastUrl());
        page.finish(BLANK);
        assertEquals("https://alpha.example/home", page.lastUrl());

        // Without a link the screen closes and builds no page
        WebPage blank = WebPage.open(" ");
        assertTrue(blank.activity.isFinishing());
        assertNull(blank.fragment);

        // With no active network, the open is refused before any fragment is built and a toast
        // shows the no-network text. Only the open after this line sees the missing network.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        WebPage offline = WebPage.open("https://alpha.example/home");
        assertTrue(offline.activity.isFinishing());
        assertNull(offline.fragment);
        assertEquals(offline.activity.getString(R.string.webv_txtNoNetworkPrompt), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void popupParameterIsStrippedFromTheLoadedUrlAndTheOthersStay() throws Exception {
        // Only the popup parameter is dropped, together with its & separator. So
        // ?amount=5000&popup=1 loads as ?amount=5000.
        page = WebPage.open("https://alpha.example/apply?amount=5000&popup=1");
        page.finish(BLANK);
        assertEquals("https://alpha.example/apply?amount=5000", page.lastUrl());
    }

    @Test
    public void failedLoadShowsTheErrorTitleAndTheNextLoadItsOwnTitleWithoutTheErrorView() throws Exception {
        open();
        page.finish(BLANK);
        String url = page.lastUrl();
        TextView title = page.navBar().findViewById(R.id.wv_titleMain);

        // -2 is WebViewClient.ERROR_HOST_LOOKUP. The start, error and finish calls play a failed
        // load, and settle() runs pending work before the title and error view are read.
        page.client.onPageStarted(host, url, null);
        page.client.onReceivedError(host, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        page.client.onPageFinished(host, url);
        WebPage.settle();
        // the error page set up by the view action, shown by the title fallback after it
        assertEquals(page.activity.getString(R.string.webv_txtNetworkError), title.getText().toString());
        assertTrue(page.fragment.getView().findViewById(R.id.wv_load_error).isShown());

        // A fresh start after the error clears it. The title then comes from onReceivedTitle, and
        // findViewById returning null shows the error view is removed from the fragment, not just
        // hidden.
        page.client.onPageStarted(host, url, null);
        chrome.onReceivedTitle(host, "Apply");
        page.finish(url);
        assertEquals("Apply", title.getText().toString());
        assertNull(page.fragment.getView().findViewById(R.id.wv_load_error));
        assertTrue(host.isShown());
    }

    @Test
    public void tokenCheckOfASignedInPageTakesTheTimeFromTheTimeServer() throws Exception {
        // Signing in makes the page's token check ask the time server. TimeSyncer's private
        // lastServerTime is read by reflection, since the test has no other way to see that
        // answer.
        LoginTestHost.signIn("zhangsan", "abc123");
        long before = System.currentTimeMillis();
        open();
        java.lang.reflect.Field serverTime = TimeSyncer.class.getDeclaredField("lastServerTime");
        serverTime.setAccessible(true);
        // The value is polled until it turns positive because the sync is asynchronous. The
        // before/now bounds then show it was set during this test.
        LoginTestHost.await(() -> (Long) serverTime.get(TimeSyncer.getInstance()) > 0);
        long time = (Long) serverTime.get(TimeSyncer.getInstance());
        assertTrue(time >= before && time <= System.currentTimeMillis());
    }

    @Test
    public void bridgeCallReachesItsHandlerAndTheAnswerGoesBackToThePageUnknownActionAnswersAnError() throws Exception {
        open();
        // call() sends a bridge message with an action, its data and a callback id. The handler's
        // answer comes back as a javascript: URL, which lastScript() returns.
        page.call("isLogin", new JSONObject(), "js_cb_1");

        String answer = page.lastScript();
        assertTrue(answer, answer.startsWith("javascript:try{WebViewJavascriptBridge && WebViewJavascriptBridge._handleMessageFromJava("));
        // The isLogin answer names the callback id and carries false in responseData.
        assertTrue(answer, answer.contains("js_cb_1") && answer.contains("responseData") && answer.contains("false"));

        // An action with no handler still answers its own callback id, with a BridgeError that
        // names the action.
        page.call("noSuchAction", new JSONObject(), "js_cb_2");
        answer = page.lastScript();
        assertTrue(answer, answer.contains("js_cb_2") && answer.contains("BridgeError") && answer.contains("noSuchAction"));
    }

    /**
     * JS dialogs are shown as PopupWindows, not Dialogs, so the tests take the newest one from the
     * application's shadow.
     */
    private PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void alertShowsPopupDialogAndConfirms() {
        open();
        JsResult result = promptResult();

        // True means the client shows the dialog itself. The test expects the alert's result to be
        // true at once, with no button click.
        assertTrue(chrome.onJsAlert(host, "https://alpha.example/", "Saved", result));

        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        assertEquals("Saved", ((TextView) popup.getContentView().findViewById(R.id.wv_content)).getText().toString());
        assertTrue(resultOf(result));
    }

    @Test
    public void confirmAnswersTheButtonPressed() {
        open();
        JsResult ok = promptResult();
        chrome.onJsConfirm(host, "https://alpha.example/", "Delete?", ok);
        // OK confirms the result. The back button cancels it and also dismisses the popup, as the
        // second half checks.
        latestPopup().getContentView().findViewById(R.id.wv_btnOk).performClick();
        assertTrue(resultOf(ok));

        JsResult cancel = promptResult();
        chrome.onJsConfirm(host, "https://alpha.example/", "Delete?", cancel);
        PopupWindow popup = latestPopup();
        popup.getContentView().findViewById(R.id.wv_btnBack).performClick();
        assertFalse(resultOf(cancel));
        assertFalse(popup.isShowing());
    }

    @Test
    public void promptAnswersTheTypedText() {
        open();
        JsPromptResult result = promptResult();

        assertTrue(chrome.onJsPrompt(host, "https://alpha.example/", "Your name?", "Ann", result));

        PopupWindow popup = latestPopup();
        // The prompt's text field is the first child of wv_expansionView, and it starts out
        // holding the default value passed to onJsPrompt.
        EditText input = (EditText) ((android.view.ViewGroup) popup.getContentView().findViewById(R.id.wv_expansionView)).getChildAt(0);
        assertEquals("Ann", input.getText().toString());
        input.setText("Bob");
        popup.getContentView().findViewById(R.id.wv_btnOk).performClick();
        assertTrue(resultOf(result));
        // OK hands over the edited text, not the default, as the string result.
        assertEquals("Bob", result.getStringResult());
    }

    private static boolean resultOf(JsResult result) {
        return result.getResult();
    }

    /**
     * Records whether the client chose proceed or cancel instead of acting on a real connection.
     * answer stays null if neither is called.
     */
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

    /**
     * Feeds an untrusted-certificate error for a fixed URL to the WebViewClient the WebView really
     * holds, taken from its shadow. It returns the handler so the test can read the client's
     * choice.
     */
    private Handler sslError() {
        WebViewClient client = shadowOf(host).getWebViewClient();
        Handler handler = new Handler();
        SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("bad.example", "nobody", "", ""), "https://bad.example/pay");
        client.onReceivedSslError(host, handler, error);
        return handler;
    }

    @Test
    public void sslErrorAsksTheUserCancelStopsConfirmGoesOnForLaterErrorsToo() {
        open();
        Handler first = sslError();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog text begins with the certificate's issued-to name, the first SslCertificate
        // argument.
        assertTrue(((TextView) dialog.findViewById(R.id.webv_tvContent)).getText().toString().startsWith("bad.example"));
        dialog.findViewById(R.id.webv_tvCancel).performClick();
        assertEquals("cancel", first.answer);

        Handler second = sslError();
        ShadowDialog.getLatestDialog().findViewById(R.id.webv_tvConfime).performClick();
        assertEquals("proceed", second.answer);

        // Once the user has confirmed, a later error proceeds with no click: the third handler is
        // already answered.
        Handler third = sslError();
        assertEquals("proceed", third.answer);
    }

    @Test
    public void setNavBarFromThePageShowsTitleAndButtons() throws Exception {
        open();
        // Options for setNavBar: visible, theme, title, subTitle and one custom button. The
        // button's message is run as JavaScript when it is clicked.
        JSONObject options = new JSONObject("{visible:true,theme:'blue',title:'Loans',subTitle:'Detail',"
                + "customButtonList:[{text:'Help',message:'showHelp()'}]}");

        page.call("setNavBar", options, "js_cb_3");

        assertEquals(View.VISIBLE, page.navBar().findViewById(R.id.abContainer).getVisibility());
        assertEquals("Loans", ((TextView) page.navBar().findViewById(R.id.wv_titleMain)).getText().toString());
        assertEquals("Detail", ((TextView) page.navBar().findViewById(R.id.wv_titleSub)).getText().toString());
        android.view.ViewGroup menu = page.navBar().findViewById(R.id.wv_web_btn_container);
        TextView help = (TextView) menu.getChildAt(0);
        assertEquals("Help", help.getText().toString());
        help.performClick();
        // The button's message is evaluated with a javascript: prefix added in front.
        assertEquals("javascript:showHelp()", shadowOf(host).getLastEvaluatedJavascript());

        // A second call with a title and a backgroundColor still sets the title and answers its
        // own callback id.
        page.call("setNavBar", new JSONObject("{visible:true,title:'Rates',backgroundColor:'bluish'}"), "js_cb_4");
        assertEquals("Rates", ((TextView) page.navBar().findViewById(R.id.wv_titleMain)).getText().toString());
        assertTrue(page.lastScript(), page.lastScript().contains("js_cb_4"));
        // The nav bar's back area finishes the activity.
        page.navBar().findViewById(R.id.back_container).performClick();
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void fileChooserOffersCameraVideoGalleryAndAnswersThePickedUriOrNull() {
        open();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // One-element arrays let the lambda store its answer. answered tells a null answer apart
        // from no answer at all.
        Uri[][] answer = new Uri[1][];
        boolean[] answered = {false};

        assertTrue(chrome.onShowFileChooser(host, uris -> { answer[0] = uris; answered[0] = true; }, null));
        WebPage.settle();
        android.app.Dialog chooser = ShadowDialog.getLatestDialog();
        ListView items = chooser.findViewById(R.id.content);
        assertEquals(4, items.getAdapter().getCount());
        assertEquals(page.activity.getString(R.string.webv_item_camera), items.getAdapter().getItem(1));
        items.performItemClick(null, 3, 3);
        WebPage.settle();
        Intent pick = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri picked = Uri.parse("content://media/external/images/1");
        // Returning RESULT_OK with a data URI passes that single URI to the page's callback.
        shadowOf(page.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        WebPage.settle();
        assertEquals(picked, answer[0][0]);

        answered[0] = false;
        chrome.onShowFileChooser(host, uris -> { answer[0] = uris; answered[0] = true; }, null);
        WebPage.settle();
        // Cancelling the chooser still calls back, with a null array, as answered turning true
        // shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        WebPage.settle();
        assertTrue(answered[0]);
        assertEquals(null, answer[0]);
    }

    /**
     * Registers a made-up activity for a browsable VIEW intent on the URL, so that an intent for
     * the link resolves to an app.
     */
    private static void resolves(Application app, String url) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "viewer.example";
        info.activityInfo.name = "View";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, info);
    }

    @Test
    public void middlewaresRunInTheOrderTheyAreRegistered() {
        open();
        Application app = RuntimeEnvironment.getApplication();
        resolves(app, "tel:10086");
        resolves(app, "geo:0,0");
        // Drops activity starts left from opening the page, so getNextStartedActivity below sees
        // only what the two links start.
        shadowOf(app).clearNextStartedActivities();

        // a tel: link is taken by the middleware put first and goes to the page, not to the
        // external URL one at the end that opens other schemes in an app
        assertTrue(page.client.shouldOverrideUrlLoading(host, "tel:10086"));
        // The tel: link is reported to the page through an onUrlLoad script, and no activity is
        // started for it.
        assertTrue(page.lastScript(), page.lastScript().contains("onUrlLoad") && page.lastScript().contains("tel:10086"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(page.client.shouldOverrideUrlLoading(host, "geo:0,0"));
        // geo: is not taken by an earlier middleware, so it reaches the external-URL one, which
        // starts an activity with that URI.
        assertEquals("geo:0,0", shadowOf(app).getNextStartedActivity().getDataString());

        // the network status plugin listens for connectivity changes for this page
        boolean listens = false;
        // Matches by class-name prefix, so a nested or anonymous receiver of NetworkStatusPlugin
        // also counts. Its filter must also hold the connectivity action.
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            listens |= w.getBroadcastReceiver().getClass().getName().startsWith(
                    com.android.wacai.webview.middleware.NetworkStatusPlugin.class.getName())
                    && w.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        assertTrue(listens);
    }
}
