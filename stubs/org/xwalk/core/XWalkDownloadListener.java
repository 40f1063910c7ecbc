package org.xwalk.core;

import android.content.Context;

/**
 * Stand-in for the Crosswalk web engine (org.xwalk.core), which is not served and is a whole
 * engine: only the members the project calls. Told when a page starts a download.
 */
public abstract class XWalkDownloadListener {

    public XWalkDownloadListener(Context context) {
    }

    public abstract void onDownloadStart(String url, String userAgent, String contentDisposition,
                                         String mimetype, long contentLength);
}
