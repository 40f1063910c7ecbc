package org.xwalk.core;

/**
 * Stand-in for the Crosswalk web engine (org.xwalk.core), which is not served and is a whole
 * engine: only the members the project calls. Loading progress and URL override callbacks.
 */
public class XWalkResourceClient {

    public XWalkResourceClient(XWalkView view) {
    }

    public void onProgressChanged(XWalkView view, int progress) {
    }

    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }
}
