/*
 * Holds the details of a failed page load: the error code, a description and the URL.
 */
package com.android.lanrovan.webview.error;

public class WebErrorInfo {

    private int errorCode;

    private String url;

    private CharSequence description;

    /**
     * Note the argument order: description comes before url.
     */
    public WebErrorInfo(int errorCode, CharSequence description, String url){
        this.errorCode = errorCode;
        this.description = description;
        this.url = url;
    }

    public CharSequence getDescription(){
        return this.description;
    }

    public String getUrl(){
        return this.url;
    }
}
