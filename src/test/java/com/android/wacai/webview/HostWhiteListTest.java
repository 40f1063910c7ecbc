package com.android.wacai.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.android.lanrovan.webview.utils.HostWhiteListManager;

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
        assertEquals(19, manager.getHosts().length);
        List<Boolean> told = new ArrayList<>();
        manager.addCallback(told::add);

        manager.download();
        for (long end = System.currentTimeMillis() + 10000; told.isEmpty() && System.currentTimeMillis() < end; ) {
            WebPage.settle();
            Thread.sleep(10);
        }

        assertEquals(Arrays.asList(true), told);
        List<String> hosts = Arrays.asList(manager.getHosts());
        assertEquals(WhitelistService.HOSTS.length, hosts.size());
        assertTrue(hosts.containsAll(Arrays.asList(WhitelistService.HOSTS)));
    }
}
