/*
 * Signs in through the NeutronRouter login target, then sends ModelRequests for an account to the
 * stub server. It checks either what Account.parse built or what the error listener received.
 * send() clears the shared answer array, queues the request on the default Volley queue and waits
 * until either slot is filled. await() idles the main looper between polls so that work posted
 * there runs, and it fails after 15 seconds.
 */
package com.lanrovan.android.a_ccmrequestsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lanrovan.android.a_ccmrequestsdk.model.JsonModel;
import com.lanrovan.android.loginregistersdk.LoginUrls;
import com.lanrovan.android.neutron.NeutronRouter;
import com.lanrovan.lib.volleytools.VolleyTools;
import com.lanrovan.lib.wacvolley.toolbox.WacError;
import com.lanrovan.lib.wacvolley.toolbox.WacErrorListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The request library as a caller uses it: a model class that parses the "data" of the answer, and
 * a ModelRequest put on the app's Volley queue; the token headers come from the app's session.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelRequestTest {

    /** A caller's model. */
    public static class Account implements JsonModel<Account> {
        /**
         * Both fields stay null when the data lacks them, since optString is given a null
         * fallback.
         */
        String account;
        String mobNum;

        @Override
        public Account parse(String response) {
            try {
                JSONObject json = new JSONObject(response);
                account = json.optString("account", null);
                mobNum = json.optString("mobNum", null);
                return this;
            } catch (org.json.JSONException e) {
                return null;
            }
        }
    }

    /**
     * Slot 0 holds the parsed Account and slot 1 the error message. send() waits until one of them
     * is set.
     */
    private final Object[] answer = new Object[2];

    @Test
    public void getsTheSessionsAccountWithQueryParamsAndTokenHeaders() throws Exception {
        StubServer.start();
        RuntimeEnvironment.getApplication();
        // The test waits until the router knows the login target before opening it.
        await(() -> NeutronRouter.getInstance().hasTarget("nt://sdk-user/loginWithUsernameAndPassword"));
        // Either callback fills the slot, with the result or the error message, which ends the
        // wait below.
        String[] signedIn = {null};
        NeutronRouter.getInstance().open("nt://sdk-user/loginWithUsernameAndPassword",
                "{\"username\":\"zhangsan\",\"password\":\"abc123\"}",
                new com.lanrovan.android.neutron.bundle.NeutronCallBack() {
                    @Override
                    public void onDone(Object o) {
                        signedIn[0] = String.valueOf(o);
                    }

                    @Override
                    public void onError(Error error) {
                        signedIn[0] = error.getMessage();
                    }
                });
        await(() -> signedIn[0] != null);

        // fields picks the account field the server returns. Asking for mobNum only leaves account
        // null.
        send(Request.Method.GET, new JSONObject().put("fields", "mobNum"));
        assertNull(((Account) answer[0]).account);
        assertEquals("13800000001", ((Account) answer[0]).mobNum);

        // in the body of a POST
        send(Request.Method.POST, new JSONObject().put("fields", "account"));
        assertEquals("zhangsan", ((Account) answer[0]).account);
        assertNull(((Account) answer[0]).mobNum);

        // without a session the server's message reaches the error listener
        com.lanrovan.android.loginregistersdk.SessionManager.getInstance().logout();
        send(Request.Method.GET, new JSONObject().put("fields", "account"));
        // The server's message text is compared exactly as it arrives through the error listener.
        assertEquals("登录已失效，请重新登录", answer[1]);
    }

    private void send(int method, JSONObject params) throws Exception {
        // Both slots are cleared first, so an answer from the previous call cannot end this wait.
        answer[0] = answer[1] = null;
        VolleyTools.getDefaultRequestQueue().add(new ModelRequest<>(method, LoginUrls.getBaseUrl() + "/ccm/account",
                params, Account.class, new Response.Listener<Account>() {
            @Override
            public void onResponse(Account response) {
                answer[0] = response;
            }
        }, new WacErrorListener() {
            @Override
            public void onErrorResponse(WacError error) {
                answer[1] = error.getVolleyError().getMessage();
            }
        }));
        await(() -> answer[0] != null || answer[1] != null);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // The deadline is 15000 ms from now. The condition is tested before the deadline, so one
        // that already holds returns without sleeping.
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
