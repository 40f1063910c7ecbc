/*
 * Robolectric tests that open pages in WacWebViewActivity through WebPage and call bridge actions
 * as a page script would. They then check what the bridge did: the intents started, the URL
 * loaded, the script run back into the page and the result the activity set. Each call passes a
 * callback id, and most checks look for that id in WebPage.lastScript to match an answer to its
 * call. The first test also loads a route table and follows a child page's result back to its
 * opener.
 */
package com.android.wacai.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.android.lanrovan.webview.app.WacWebViewActivity;
import com.lanrovan.android.neutron.NeutronConfigManager;
import com.lanrovan.android.neutron.NeutronRouter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import configservice.ConfigService;

/**
 * The bridge actions DefaultActions and CompatActions register, called by a page opened in
 * WacWebViewActivity, and the neutron type "h5" that opens a route's page and relays its result.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActionsTest {

    /**
     * Wraps one string as the data parameter that open, popup, tel, ping and similar actions read.
     */
    private static JSONObject data(String value) throws Exception {
        return new JSONObject().put("data", value);
    }

    @Test
    public void h5RouteOpensItsPageAndRelaysOkErrorAndCancel() throws Exception {
        WebPage page = WebPage.open("https://alpha.example/home");
        // On coming to the foreground the app fetches the route table from the config server;
        // this test's table comes after it.
        for (long end = System.currentTimeMillis() + 10000; !NeutronRouter.getInstance().hasTarget("nt://sdk-user/signin")
                && System.currentTimeMillis() < end; ) {
            WebPage.settle();
            Thread.sleep(10);
        }
        // Fails if the fetched table has not arrived within the 10-second wait.
        assertTrue(NeutronRouter.getInstance().hasTarget("nt://sdk-user/signin"));
        // The table is encrypted with ConfigService.encrypt before loadConfig gets it; it maps one
        // nt route, of type h5, to a web page and has no rewrites.
        NeutronConfigManager.getInstance().loadConfig(ConfigService.encrypt(
                "{\"router\":[{\"source\":\"nt://sdk-h5/bill\",\"target\":\"https://beta.example/bill\",\"type\":\"h5\"}],\"rewrite\":[]}"));
        ShadowActivity shadow = shadowOf(page.activity);

        // Opening an h5 route starts a new WacWebViewActivity for a result rather than loading in
        // the same page, and the route's query is carried into the target address.
        page.call("open", data("nt://sdk-h5/bill?month=5"), "cb_ok");
        Intent started = shadow.getNextStartedActivityForResult().intent;
        assertEquals(WacWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("from_url"), started.getStringExtra("from_url").startsWith("https://beta.example/bill"));
        assertTrue(started.getStringExtra("from_url"), started.getStringExtra("from_url").contains("month=5"));
        // The route without its query is passed under the nuetron_name_space extra.
        assertEquals("nt://sdk-h5/bill", started.getStringExtra("nuetron_name_space"));
        WebPage bill = new WebPage(started);
        // setResult answers its own callback and sets RESULT_OK, carrying the given JSON, on the
        // child activity.
        bill.call("setResult", new JSONObject().put("paid", "yes"), "cb_set");
        assertTrue(bill.lastScript().contains("cb_set"));
        ShadowActivity billShadow = shadowOf(bill.activity);
        assertEquals(Activity.RESULT_OK, billShadow.getResultCode());
        // The child's code and intent are handed to the opener through receiveResult; the opener
        // then answers cb_ok with the child's data.
        shadow.receiveResult(started, billShadow.getResultCode(), billShadow.getResultIntent());
        WebPage.settle();
        assertTrue(page.lastScript(), page.lastScript().contains("cb_ok") && page.lastScript().contains("paid"));

        page.call("open", data("nt://sdk-h5/bill"), "cb_err");
        started = shadow.getNextStartedActivityForResult().intent;
        WebPage failing = new WebPage(started);
        // setError sets result code -100, and the error code and message then reach the opener's
        // cb_err.
        failing.call("setError", new JSONObject().put("code", "1007").put("message", "declined"), "cb_seterr");
        assertEquals(-100, shadowOf(failing.activity).getResultCode());
        shadow.receiveResult(started, -100, shadowOf(failing.activity).getResultIntent());
        WebPage.settle();
        assertTrue(page.lastScript(), page.lastScript().contains("cb_err") && page.lastScript().contains("1007") && page.lastScript().contains("declined"));

        page.call("open", data("nt://sdk-h5/bill"), "cb_cancel");
        started = shadow.getNextStartedActivityForResult().intent;
        // A cancel with no intent still answers the callback, with an empty object.
        shadow.receiveResult(started, Activity.RESULT_CANCELED, null);
        WebPage.settle();
        assertTrue(page.lastScript(), page.lastScript().contains("cb_cancel") && page.lastScript().contains("{}"));
    }

    @Test
    public void pageActionsOpenPopupTelPopupForResultAndBackToClose() throws Exception {
        WebPage page = WebPage.open("https://alpha.example/home");
        ShadowActivity shadow = shadowOf(page.activity);

        // open with a plain web address loads it in the same WebView instead of starting a screen.
        page.call("open", data("https://alpha.example/next"), "cb_1");
        assertEquals("https://alpha.example/next", page.lastUrl());

        // popup starts a new page screen without waiting for a result.
        page.call("popup", data("https://alpha.example/pop"), "cb_2");
        Intent popup = shadow.getNextStartedActivity();
        assertEquals(WacWebViewActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("https://alpha.example/pop", popup.getStringExtra("from_url"));

        // tel opens the dialer with the number rather than placing a call.
        page.call("tel", data("10086"), "cb_3");
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        page.call("popupForResult", data("https://alpha.example/form"), "cb_4");
        Intent form = shadow.getNextStartedActivityForResult().intent;
        assertEquals("https://alpha.example/form", form.getStringExtra("from_url"));
        // The extras of the result intent reach the page's callback.
        shadow.receiveResult(form, Activity.RESULT_OK, new Intent().putExtra("name", "Ann"));
        WebPage.settle();
        assertTrue(page.lastScript(), page.lastScript().contains("cb_4") && page.lastScript().contains("Ann"));

        // After transformBack2Close, the back key finishes the activity.
        page.call("transformBack2Close", new JSONObject(), "cb_5");
        page.activity.onBackPressed();
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void infoActionsAnswerThePageAndNtLoginLogoutBrowseImageShareClose() throws Exception {
        WebPage page = WebPage.open("https://alpha.example/home");

        // The answer is checked only for the words "online" and "android".
        page.call("getClientInfo", new JSONObject(), "cb_info");
        assertTrue(page.lastScript(), page.lastScript().contains("cb_info") && page.lastScript().contains("online")
                && page.lastScript().contains("android"));
        // ping answers true for a route the router knows and false for one it does not.
        page.call("ping", data("nt://sdk-user/getuserinfo"), "cb_ping");
        assertTrue(page.lastScript(), page.lastScript().contains("cb_ping") && page.lastScript().contains("true"));
        page.call("ping", data("nt://sdk-none/nothing"), "cb_ping2");
        assertTrue(page.lastScript(), page.lastScript().contains("cb_ping2") && page.lastScript().contains("false"));
        page.call("getSkylineConfig", new JSONObject(), "cb_sky");
        assertTrue(page.lastScript(), page.lastScript().contains("cb_sky") && page.lastScript().contains("sensordata"));
        page.call("logout", new JSONObject(), "cb_out");
        assertTrue(page.lastScript(), page.lastScript().contains("cb_out") && page.lastScript().contains("true"));

        // nt with an unknown route answers with a bridgeErrorCode.
        page.call("nt", new JSONObject().put("src", "nt://sdk-none/nothing"), "cb_nt");
        assertTrue(page.lastScript(), page.lastScript().contains("cb_nt") && page.lastScript().contains("bridgeErrorCode"));

        // login and loginThenOpen each start a screen; the test checks only that one was started.
        page.call("login", new JSONObject(), "cb_in");
        assertNotNull(shadowOf(page.activity).getNextStartedActivity());
        page.call("loginThenOpen", data("https://alpha.example/mine"), "cb_lo");
        assertNotNull(shadowOf(page.activity).getNextStartedActivity());

        // -1 is the default here, so reading 0 proves browseImage set the current index under
        // ExtraSelectIndex.
        page.call("browseImage", new JSONObject().put("urlList", new JSONArray().put("https://img.example/1.png")).put("current", 0), "cb_img");
        Intent pictures = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(0, pictures.getIntExtra("ExtraSelectIndex", -1));

        page.call("share", new JSONObject().put("title", "Loan").put("url", "https://alpha.example/s").put("channel", 1), "cb_share");
        assertNotNull(shadowOf(page.activity).getNextStartedActivity());

        // close finishes the activity at once, with no back key needed.
        page.call("close", new JSONObject(), "cb_close");
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void compatActionsSetTitleTokenFailedAndCloseWithMessage() throws Exception {
        WebPage page = WebPage.open("https://alpha.example/home");

        // compatSetNavTitle writes the title into the nav bar's main title view.
        page.call("compatSetNavTitle", new JSONObject().put("title", "Bills"), "cb_t");
        assertEquals("Bills", ((TextView) page.navBar().findViewById(R.id.wv_titleMain)).getText().toString());

        page.call("compatTokenFailed", new JSONObject().put("code", "5004"), "cb_tok");
        // The started screen is looked for on the application rather than on the page's activity.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // When back then closes the screen, the message is set as the RESULT_OK data under
        // data_js_call.
        page.call("compatTransformBackToCloseWithMessage", new JSONObject().put("message", "bye"), "cb_b");
        page.activity.onBackPressed();
        assertTrue(page.activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page.activity).getResultCode());
        assertEquals("bye", shadowOf(page.activity).getResultIntent().getStringExtra("data_js_call"));

        // A fresh page is needed because the first one is already finishing.
        WebPage other = WebPage.open("https://alpha.example/other");
        // compatCloseWebViewWithMessage finishes at once and sets the message in the same way.
        other.call("compatCloseWebViewWithMessage", new JSONObject().put("message", "done"), "cb_c");
        assertTrue(other.activity.isFinishing());
        assertEquals("done", shadowOf(other.activity).getResultIntent().getStringExtra("data_js_call"));
    }
}
