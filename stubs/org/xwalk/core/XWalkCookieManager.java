package org.xwalk.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Crosswalk web engine (org.xwalk.core), which is not served and is a whole
 * engine: only the members the project calls. Keeps the cookies in memory, one name=value list per URL.
 */
public class XWalkCookieManager {

    private static final Map<String, Map<String, String>> COOKIES = new LinkedHashMap<>();
    private boolean accept = true;

    public void setAcceptCookie(boolean accept) {
        this.accept = accept;
    }

    public synchronized void setCookie(String url, String value) {
        if (!accept || value == null) {
            return;
        }
        String pair = value.split(";", 2)[0];
        int eq = pair.indexOf('=');
        if (eq <= 0) {
            return;
        }
        Map<String, String> cookies = COOKIES.get(url);
        if (cookies == null) {
            cookies = new LinkedHashMap<>();
            COOKIES.put(url, cookies);
        }
        cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
    }

    public synchronized String getCookie(String url) {
        Map<String, String> cookies = COOKIES.get(url);
        if (cookies == null || cookies.isEmpty()) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            if (text.length() > 0) {
                text.append("; ");
            }
            text.append(cookie.getKey()).append('=').append(cookie.getValue());
        }
        return text.toString();
    }

    public void flushCookieStore() {
    }
}
