/* Stand-in for the Weibo SDK (not served): only the members the project calls. */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
