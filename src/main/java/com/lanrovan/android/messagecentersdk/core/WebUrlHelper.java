/*
 * Opens a URL through LinkOpener and returns true only when it reports 1; links on the two
 * message-center hosts first get lanrovanClientNav=0 appended.
 */
package com.lanrovan.android.messagecentersdk.core;

import android.app.Activity;
import android.net.Uri;

import com.lanrovan.lib.common.device.StringSanitizer;
import com.lanrovan.lib.link2.LinkOpener;

public class WebUrlHelper {
    public static boolean openWebUrl(Activity activity, String url) {
        boolean handled = false;

        if (!StringSanitizer.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                // A URL with no query gets "?lanrovanClientNav=0", one with "a=1" gets
                // "&lanrovanClientNav=0", and one that already has the parameter is left alone; a
                // parse error is logged and the URL opens unchanged.
                if ((url.contains("msgcenter.vendor.example") || url.contains("msgcenter.vendorcloud.example")) && uri.getQueryParameter("lanrovanClientNav") == null) {
                    url = url + (uri.getQuery() == null ? "?" : "&") + "lanrovanClientNav" + "=" + 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            handled = LinkOpener.open(activity, url, null) == 1;
        }
        return handled;
    }
}
