package org.xwalk.core;

/**
 * Stand-in for the Crosswalk web engine (org.xwalk.core), which is not served and is a whole
 * engine: only the members the project calls. Holds the settings it is given.
 */
public class XWalkSettings {

    private boolean domStorage;
    private boolean javaScript;
    private boolean builtInZoomControls;
    private boolean supportZoom;
    private boolean wideViewPort;
    private boolean fileAccess;
    private String userAgent = "Crosswalk";
    private int textZoom = 100;

    public void setDomStorageEnabled(boolean flag) {
        domStorage = flag;
    }

    public void setJavaScriptEnabled(boolean flag) {
        javaScript = flag;
    }

    public void setBuiltInZoomControls(boolean enabled) {
        builtInZoomControls = enabled;
    }

    public void setSupportZoom(boolean enabled) {
        supportZoom = enabled;
    }

    public void setUseWideViewPort(boolean use) {
        wideViewPort = use;
    }

    public void setAllowFileAccess(boolean allow) {
        fileAccess = allow;
    }

    public void setUserAgentString(String ua) {
        userAgent = ua;
    }

    public String getUserAgentString() {
        return userAgent;
    }

    public void setTextZoom(int zoom) {
        textZoom = zoom;
    }
}
