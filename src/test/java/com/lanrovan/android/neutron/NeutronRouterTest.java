package com.lanrovan.android.neutron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.activeandroid.query.Select;
import com.android.lanrovan.webview.jsbridge2.JsCallback;
import com.android.wacai.webview.WebView2;
import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.jsbridge.handlers.JsHandlerRegistry;
import com.lanrovan.android.appcreditloanmanager.activity.LoanH5Activity;
import com.lanrovan.android.messagecentersdk.MessageCenterActivity;
import com.lanrovan.android.messagecentersdk.model.DaoLocalMessage;
import com.lanrovan.android.neutron.bundle.BundleFactory;
import com.lanrovan.android.neutron.bundle.NeutronBundle;
import com.lanrovan.android.neutron.bundle.NeutronCallBack;
import com.lanrovan.android.neutron.bundle.NeutronError;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

import configservice.ConfigService;

/**
 * The app's router as LoanApplication set it up: the shipped route table (asset), the proxies of
 * NeutronManages and the "h5" callback of the web view SDK. The targets are the message centre's
 * (add-message saves a local message from its query, showmessages answers its screen's Intent).
 */
@RunWith(RobolectricTestRunner.class)
public class NeutronRouterTest {

    /**
     * Target code of the add-message service as a route table names it, used to build a table that
     * keeps that route.
     */
    static final String ADD_MESSAGE = "sdk-message_add-message_1490876295830_1";

    /** Records what reaches a caller's NeutronCallBack. */
    static class Answer implements NeutronCallBack<Object> {
        /**
         * A call is expected to set one of done and error; code() casts error, so it throws
         * ClassCastException for an Error that is not a NeutronError.
         */
        Object done;
        Error error;

        @Override public void onDone(Object o) { done = o; }
        @Override public void onError(Error e) { error = e; }

        int code() { return ((NeutronError) error).getCode(); }
    }

    private Activity activity;

    @Before
    public void setUp() {
        RuntimeEnvironment.getApplication();
        // A plain activity acts as the caller whose shadow records the screens routes start.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Hands the router a route table in the config service's format. */
    static void loadTable(String json) {
        // The table goes through ConfigService.encrypt because loadConfig takes the config
        // service's format; a bare route array and an object with router and rewrite lists are
        // both accepted, as the tests show.
        NeutronConfigManager.getInstance().loadConfig(ConfigService.encrypt(json));
    }

    private static List<DaoLocalMessage> saved(String title) {
        // An ActiveAndroid query on the title column; an empty list means the service stored
        // nothing.
        return new Select().from(DaoLocalMessage.class).where("title = ?", title).execute();
    }

    @Test
    public void openReachesTheServiceOfItsTargetAndTheAnswerComesBack() {
        Answer answer = new Answer();
        NeutronRouter.getInstance().open("nt://sdk-message/add-message?type=system&title=Routed&summary=S", null, answer);
        // done carries the service's answer, here Boolean true, and the stored message has the
        // query's summary.
        assertEquals(true, answer.done);
        assertEquals("S", saved("Routed").get(0).summary);

        // The service's own error comes back as it is.
        Answer refused = new Answer();
        // Without type the service itself refuses; its message passes through unchanged and
        // nothing is stored.
        NeutronRouter.getInstance().open("nt://sdk-message/add-message?title=NoType", null, refused);
        assertEquals("type is illegal, must be news or system", refused.error.getMessage());
        assertTrue(saved("NoType").isEmpty());
    }

    @Test
    public void noRouteBadSchemeAndMissingTargetGiveTheirCodes() {
        Answer noRoute = new Answer();
        NeutronRouter.getInstance().open("nt://sdk-none/nothing", null, noRoute);
        assertEquals(404, noRoute.code());

        Answer badScheme = new Answer();
        NeutronRouter.getInstance().open("https://www.example/a", null, badScheme);
        assertEquals(400, badScheme.code());
        Answer empty = new Answer();
        NeutronRouter.getInstance().open("", null, empty);
        assertEquals(400, empty.code());

        // The route exists but no service answers its target, so dispatch returns false and the
        // callback still gets 404, the same code as an unknown link.
        loadTable("[{\"source\":\"nt://sdk-new/thing\",\"target\":\"sdk-new_thing_1_1\",\"type\":\"native\"}]");
        Answer notImplemented = new Answer();
        NeutronBundle bundle = BundleFactory.getInstance().createBundle("nt://sdk-new/thing");
        bundle.setCallBack(notImplemented);
        assertFalse(NeutronRouter.getInstance().dispatch(bundle));
        assertEquals(404, notImplemented.code());
    }

    @Test
    public void rewriteRulesChangeTheLinkBeforeLookup() {
        loadTable("{\"router\":[{\"source\":\"nt://sdk-message/add-message\",\"target\":\"" + ADD_MESSAGE
                + "\",\"type\":\"native\"},{\"source\":\"nt://sdk-message/page\",\"target\":\"https://www.example/p\",\"type\":\"h5\"}],"
                + "\"rewrite\":[{\"reg\":\"^nt://sdk-message/addmsg\",\"replace\":\"nt://sdk-message/add-message\"},"
                + "{\"reg\":\"^nt://old/\",\"replace\":\"nt://sdk-message/\"}]}");
        NeutronRouter router = NeutronRouter.getInstance();
        // hasTarget applies the rewrite rules: addmsg becomes add-message and old/page becomes
        // sdk-message/page, both of which have routes.
        assertTrue(router.hasTarget("nt://sdk-message/addmsg?type=news"));
        assertTrue(router.hasTarget("nt://old/page"));
        assertFalse(router.hasTarget("nt://sdk-message/nothing"));
        assertEquals(ADD_MESSAGE, router.getTargetCode("nt://sdk-message/add-message"));
        assertNull(router.getTargetCode("nt://old/page"));

        Answer answer = new Answer();
        // The query survives the rewrite, so type=news and the title reach the service.
        router.open("nt://sdk-message/addmsg?type=news&title=Rewritten", null, answer);
        assertEquals(true, answer.done);
        assertEquals(1, saved("Rewritten").size());

        // An "h5" route goes to the web view SDK's callback, which opens the route's target.
        NeutronBundle bundle = BundleFactory.getInstance().createBundle("nt://old/page?x=1");
        bundle.setActivity(activity);
        // The bundle's activity starts the page, so the Intent is read from its shadow; the extra
        // holds the rewritten link without its query.
        assertTrue(router.dispatch(bundle));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertNotNull(page);
        assertEquals("nt://sdk-message/page", page.getStringExtra("nuetron_name_space"));
    }

    @Test
    public void aServiceIntentStartsForAResultThatComesBack() {
        ShadowActivity shadow = shadowOf(activity);

        Answer ok = new Answer();
        // With request code 0 the router handles the result itself; the shadow's receiveResult
        // feeds it back.
        dispatchWith(ok, 0);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(MessageCenterActivity.class.getName(), started.intent.getComponent().getClassName());
        // RESULT_OK hands done the result Intent's extras as a Bundle.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("k", "v"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("v", ((Bundle) ok.done).getString("k"));

        Answer failed = new Answer();
        dispatchWith(failed, 0);
        started = shadow.getNextStartedActivityForResult();
        // Result code -100 marks a failure: NB_CODE and NB_MESSAGE from the data become the
        // NeutronError's code and message, and done stays null.
        shadow.receiveResult(started.intent, -100, new Intent().putExtra("NB_CODE", 1001).putExtra("NB_MESSAGE", "no"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(failed.done);
        assertEquals(1001, failed.code());
        assertEquals("no", failed.error.getMessage());

        // A request code of its own is a plain startActivityForResult.
        dispatchWith(new Answer(), 7);
        assertEquals(7, shadow.getNextStartedActivityForResult().requestCode);
    }

    private void dispatchWith(Answer answer, int requestCode) {
        NeutronBundle bundle = BundleFactory.getInstance().createBundle("nt://sdk-message/showmessages");
        bundle.setActivity(activity);
        bundle.putRequestCode(requestCode);
        bundle.setCallBack(answer);
        NeutronRouter.getInstance().dispatch2(bundle);
        // Idling runs posted work so the start is recorded before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search of the view tree for the first WebView; null if there is none.
     */
    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Calls a web action as the app registered it, from the page's web view; its answer. */
    private static String ask(WebView webView, String action, JSONObject params) {
        final String[] answer = new String[1];
        // Runs the handler registered for the action with a context around the page's view, which
        // must be a WebView2 or the cast fails; a coded failure is written as "code message".
        JsHandlerRegistry.getHandler(action).handle(new WebViewContext((WebView2) webView), params, new JsCallback() {
            @Override public void respond(String data) { answer[0] = data; }
            @Override public void fail(String error) { answer[0] = error; }
            @Override public void fail(int code, String error) { answer[0] = code + " " + error; }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The answer may come through posted work, hence the idle; an action that never answers
        // fails with its name.
        assertNotNull(action, answer[0]);
        return answer[0];
    }

    @Test
    public void webActionsNtAndDianshiAppNtRouteThroughTheBridge() throws Exception {
        // The app's web page, as its http(s) links open it.
        Intent intent = new Intent(activity, LoanH5Activity.class).putExtra("from_url", "https://www.example/");
        LoanH5Activity page = Robolectric.buildActivity(LoanH5Activity.class, intent).setup().get();
        // 32 ms of looper time lets the page's first posted work run so the web view is in the
        // tree.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(32));
        WebView webView = findWebView(page.getWindow().getDecorView());
        assertNotNull(webView);

        // "nt": the link's query is the service's parameters; the answer goes back to the page.
        assertEquals("true", ask(webView, "nt", new JSONObject().put("src", "nt://sdk-message/add-message?type=system&title=FromNt")));
        assertEquals(1, saved("FromNt").size());
        // A requestCode that is no number counts as 0.
        assertEquals("true", ask(webView, "nt", new JSONObject().put("src", "nt://sdk-message/add-message?type=system&title=BadCode&requestCode=x")));
        // An unknown link answers with 404 followed by its message, per the coded format in ask.
        assertTrue(ask(webView, "nt", new JSONObject().put("src", "nt://sdk-none/nothing")).startsWith("404 "));

        // "dianshi_app_nt": the parameters come as JSON and the service reads them from it.
        assertEquals("parameter error nickName is empty",
                ask(webView, "dianshi_app_nt", new JSONObject().put("src", "nt://sdk-user/updateNickName").put("params", "{}")));
        // A share without its data answers an error.
        assertEquals("share data is empty", ask(webView, "dianshi_app_nt", new JSONObject().put("src", "nt://sdk-share/loanShare")));
    }
}
