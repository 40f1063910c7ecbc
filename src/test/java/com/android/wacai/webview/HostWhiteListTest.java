/*
 * Robolectric tests of the host whitelist and the cookies written for it. One checks that a
 * download from the stub whitelist server replaces the built-in list and tells the registered
 * callbacks. The other checks that a login writes the token and session cookies to every
 * whitelisted host and that a logout blanks them. Both start stub servers first and drive the main
 * looper with WebPage.settle, because the work they wait on is posted there.
 */
package com.android.wacai.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import android.webkit.CookieManager;

import com.android.lanrovan.webview.utils.HostWhiteListManager;
import com.lanrovan.android.loginregistersdk.LoginTestHost;
import com.lanrovan.android.loginregistersdk.LoginType;
import com.lanrovan.android.loginregistersdk.SessionManager;
import com.lanrovan.android.loginregistersdk.activity.LrLoginActivity;
import com.lanrovan.android.loginregistersdk.model.UserAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;
import webviewstub.WhitelistService;

/**
 * The host whitelist, as WebViewSdk.init loaded it at the app's start: built-in hosts until the
 * list is downloaded from the whitelist server, then the downloaded ones, and the listeners (the
 * session cookie writers) are told.
 */
@RunWith(RobolectricTestRunner.class)
public class HostWhiteListTest {

    @Test
    public void downloadReplacesTheBuiltInHostsAndTellsTheListeners() throws Exception {
        StubServer.start();
        RuntimeEnvironment.getApplication();
        HostWhiteListManager manager = HostWhiteListManager.getInstance();
        assertTrue(Arrays.asList(manager.getHosts()).contains("alpha.example"));
        // 19 is the number of built-in hosts before any download.
        assertEquals(19, manager.getHosts().length);
        List<Boolean> told = new ArrayList<>();
        // Each callback call adds its flag, so the list records both how often the listeners were
        // told and with what value.
        manager.addCallback(told::add);

        manager.download();
        // Polls for up to 10 seconds, settling the main looper each round, until a callback has
        // fired.
        for (long end = System.currentTimeMillis() + 10000; told.isEmpty() && System.currentTimeMillis() < end; ) {
            WebPage.settle();
            Thread.sleep(10);
        }

        // Exactly one call, carrying true, is expected.
        assertEquals(Arrays.asList(true), told);
        List<String> hosts = Arrays.asList(manager.getHosts());
        assertEquals(WhitelistService.HOSTS.length, hosts.size());
        assertTrue(hosts.containsAll(Arrays.asList(WhitelistService.HOSTS)));
    }

    private static boolean everyHostHas(String cookie) {
        for (String host : HostWhiteListManager.getInstance().getHosts()) {
            // String.valueOf turns a null cookie into the text "null", so a host with no cookies
            // fails the check instead of throwing.
            if (!String.valueOf(CookieManager.getInstance().getCookie(host)).contains(cookie)) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void loginSetsTheSessionCookiesOnEachWhitelistedHostAndLogoutClearsThem() {
        LoginTestHost.start();
        // the account as the sign-in service answers it; the login screen then applies it
        UserAccount account = LoginTestHost.signIn("zhangsan", "abc123");
        String token = SessionManager.getInstance().getAccessToken();
        assertFalse(everyHostHas("wctk=" + token));

        assertTrue(LrLoginActivity.applyLoginResult(account, LoginType.NORMAL));
        WebPage.settle();
        assertTrue(SessionManager.getInstance().isLoggedIn());
        for (String name : new String[] {"wctk", "access_token", "X-Access-Token", "X-ACCESS-TOKEN"}) {
            assertTrue(name, everyHostHas(name + "=" + token));
        }
        assertTrue(everyHostHas("session_id=" + com.lanrovan.android.point.SessionManager.getInstance().getSessionId()));

        SessionManager.getInstance().logout();
        WebPage.settle();
        assertFalse(everyHostHas(token));
        // After logout the cookies remain but are empty, so each name is still there with nothing
        // after the equals sign.
        assertTrue(everyHostHas("wctk=;") && everyHostHas("X-ACCESS-TOKEN="));
    }
}
