package com.lanrovan.android.loginregistersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanrovan.android.loginregistersdk.activity.LrBrowserActivity;
import com.lanrovan.android.loginregistersdk.activity.LrCopyRight;
import com.lanrovan.android.loginregistersdk.activity.LrThirdLoginWebActivity;
import com.lanrovan.android.loginregistersdk.widget.WebLoginBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 7: the third-party login page, the browser and copyright screens. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    /**
     * An https address, which the browser accepts; the file: address in the second test is
     * refused.
     */
    private static final String PAGE = "https://user.service.example/agreement/service.html";

    @Before
    public void setUp() {
        LoginTestHost.start();
    }

    @Test
    public void browserLoadsThePageWithTheAppHeadersAndClosesOnLink() {
        // The extras carry the start URL and the title shown on the back bar.
        Intent intent = new Intent().putExtra("extra-start-url", PAGE).putExtra("extra-key-title", "用户服务协议");
        LrBrowserActivity browser = Robolectric.buildActivity(LrBrowserActivity.class, intent).setup().get();
        WebView web = (WebView) browser.findViewById(R.id.webView);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // The X-PLATFORM header carries the SDK's version code as text.
        assertEquals(String.valueOf(com.lanrovan.lib.common.sdk.SdkManager.getInstance().getVersionCode()),
                shadowOf(web).getLastAdditionalHttpHeaders().get("X-PLATFORM"));
        TextView title = (TextView) browser.getWindow().getDecorView().findViewById(R.id.tvActionBack);
        assertEquals("用户服务协议", title.getText().toString());

        // Calling the WebViewClient directly: an ordinary link loads in the same WebView and the
        // screen stays open.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://user.service.example/agreement/privacy.html");
        assertEquals("https://user.service.example/agreement/privacy.html", shadowOf(web).getLastLoadedUrl());
        assertFalse(browser.isFinishing());
        // The close link finishes the screen instead of being loaded.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "lanrovan://close");
        assertTrue(browser.isFinishing());
    }

    @Test
    public void aPageThatIsNoWebAddressIsRefused() {
        // A file: URL is no web address: setup ends with the screen finishing and the bad-URL
        // toast shown.
        Intent intent = new Intent().putExtra("extra-start-url", "file:///sdcard/page.html");
        LrBrowserActivity browser = Robolectric.buildActivity(LrBrowserActivity.class, intent).setup().get();
        assertTrue(browser.isFinishing());
        assertTrue(ShadowToast.showedToast(browser.getString(R.string.lr_bad_url)));
    }

    @Test
    public void copyrightScreenShowsItsText() {
        LrCopyRight copyright = Robolectric.buildActivity(LrCopyRight.class).setup().get();
        assertFalse(copyright.isFinishing());
        android.view.ViewGroup content = (android.view.ViewGroup) copyright.getWindow().getDecorView().findViewById(R.id.contentLayout);
        assertTrue(((TextView) content.getChildAt(0)).getText().toString().startsWith("Copyright"));
    }

    @Test
    public void thirdPartyPageLogsInTheUserItHandsBack() {
        // extra_type 1 makes the page load the login action with source=qq.
        Intent intent = new Intent().putExtra("extra_type", 1);
        LrThirdLoginWebActivity page = Robolectric.buildActivity(LrThirdLoginWebActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/thirdpart/login!doLogin.action?source=qq"));

        // Hands the bridge a token and a user object; the page finishes with RESULT_OK and the
        // session holds the user name "qquser".
        WebLoginBridge.saveInformation(web, "{\"token\":{\"t\":\"tk1\",\"r\":\"rt1\"},"
                + "\"user\":{\"en\":\"qquser\",\"fk\":{},\"ff\":7,\"eo\":\"u-7\"}}");
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("qquser", SessionManager.getInstance().getUserInfo().getUserName());
    }
}
