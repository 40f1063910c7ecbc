/*
 * Robolectric tests of LinkRouter, which maps a URL's scheme and host to registered
 * LinkProcessors, answers canOpen, and runs the matching processor through open. Recording
 * processors append 'name url' to one list, so each test can check which processor ran and in what
 * order. A processor returning an IntentResult shows that the intent it holds is started, and the
 * tests check the return codes of LinkDispatcher and LinkOpener.
 */
package com.lanrovan.lib.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.lanrovan.lib.link.result.IntentResult;
import com.lanrovan.lib.link.result.Outcome;
import com.lanrovan.lib.link2.LinkOpener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LinkRouterTest {

    private final List<String> opened = new ArrayList<>();

    /**
     * The processor returns a null outcome, yet open still reports the link as intercepted, as the
     * first test asserts.
     */
    private LinkProcessor recorder(final String name) {
        return new LinkProcessor() {
            @Override
            public Outcome handle(Context context, String url, Object args) {
                opened.add(name + " " + url);
                return null;
            }
        };
    }

    @Test
    public void registeredHostOpensAndHttpFallsBackToTheNullHostProcessor() {
        Application app = RuntimeEnvironment.getApplication();
        LinkRouter.register(recorder("login"), "Login", "lanrovan");
        // A null host makes this processor the fallback for any host under http and https.
        LinkRouter.register(recorder("web"), null, "http", "https");

        InterceptResult login = LinkRouter.open(app, "LANROVAN://login?from=test", null);
        assertTrue(login.intercepted);
        assertNotNull(login.data);
        // The recorded URL keeps the caller's casing and query, as the final assertions show.
        assertTrue(LinkRouter.canOpen("lanrovan://login"));

        assertTrue(LinkRouter.canOpen("https://any.host.example/page"));
        assertTrue(LinkRouter.open(app, "https://any.host.example/page", null).intercepted);

        // An unregistered host under a known scheme, and an unknown scheme, are both refused and
        // run no processor.
        assertFalse(LinkRouter.canOpen("lanrovan://nowhere"));
        assertFalse(LinkRouter.open(app, "lanrovan://nowhere", null).intercepted);
        assertFalse(LinkRouter.canOpen("ftp://any.host.example"));
        assertFalse(LinkRouter.open(app, "ftp://any.host.example", null).intercepted);

        assertEquals("login LANROVAN://login?from=test", opened.get(0));
        assertEquals("web https://any.host.example/page", opened.get(1));
    }

    @Test
    public void sdkProcessorsAndActionBroadcasts() {
        Application app = RuntimeEnvironment.getApplication();
        LinkRouter.register(recorder("default"), "pay", "sdk");
        LinkRouter.register("Wallet", recorder("wallet"), "pay", "sdk");
        LinkRouter.register(recorder("a1"), "refresh", "action");
        // Two processors on the same scheme and host both run on one open, in the order they were
        // registered.
        LinkRouter.register(recorder("a2"), "refresh", "action");

        assertTrue(LinkRouter.canOpen("sdk://pay", "wallet"));
        assertFalse(LinkRouter.canOpen("sdk://pay", "other"));
        LinkRouter.open(app, "sdk://pay", null, "wallet");
        assertFalse(LinkRouter.open(app, "sdk://pay", null, "other").intercepted);
        LinkRouter.open(app, "sdk://pay", null);
        assertTrue(LinkRouter.open(app, "action://refresh", null).intercepted);

        // The 'other' open ran nothing, so the list has four entries.
        assertEquals("[wallet sdk://pay, default sdk://pay, a1 action://refresh, a2 action://refresh]",
                opened.toString());
    }

    @Test
    public void intentResultsAreStarted() {
        final Application app = RuntimeEnvironment.getApplication();
        LinkRouter.register(new LinkProcessor() {
            @Override
            public Outcome handle(Context context, String url, Object args) {
                IntentResult result = new IntentResult();
                result.intent = new Intent(Intent.ACTION_VIEW).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return result;
            }
        }, "screen", "open");

        // openIntent returns 1 when a processor handled the link and its intent was started, and
        // -1 for no match or an empty URL. LinkOpener.open returns the same codes.
        assertEquals(1, LinkDispatcher.openIntent(app, "open://screen", null));
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(1, LinkOpener.open(app, "open://screen", null));
        assertEquals(-1, LinkOpener.open(app, "open://none", null));
        assertEquals(-1, LinkDispatcher.openIntent(app, "", null));
    }
}
