/*
 * Serializable holder for the content to share: a title, a description, an image path and a URL.
 * Getters turn unset fields into "", so ShareController can build SMS bodies and route payloads
 * without null checks. Every getter and setter first calls SdkRegistry.initSdk with "shareSDK";
 * the constructors do not.
 */
package com.soltabex.share;

import com.lanrovan.android.SDKManager.core.SdkRegistry;

import java.io.Serializable;

/**
 * <p>
 * 分享数据模型。
 */
public class ShareData implements Serializable {

    /**
     * Keep this value fixed across field changes so instances serialized earlier can still be
     * read.
     */
    private static final long serialVersionUID = 1L;

    private String mTitle;
    private String mDescription;
    private String mImagePath;
    private String mUrl;

    public ShareData() {
    }

    /**
     * @param description 分享的描述信息
     * @param url         分享的URL
     * @param imagePath   图片路径
     */
    public ShareData(String description, String url, String imagePath) {
        // This constructor leaves the title null, so getTitle returns "" until setTitle is called.
        this.mDescription = description;
        this.mUrl = url;
        this.mImagePath = imagePath;
    }

    public ShareData(String description, String title, String url, String imagePath) {
        this.mDescription = description;
        this.mTitle = title;
        this.mUrl = url;
        this.mImagePath = imagePath;
    }

    public String getTitle() {
        SdkRegistry.getInstance().initSdk("shareSDK");
        // A null field reads as "", and the same rule applies to the other getters below.
        return mTitle == null ? "" : mTitle;
    }

    public void setTitle(String mTitle) {
        SdkRegistry.getInstance().initSdk("shareSDK");
        this.mTitle = mTitle;
    }

    public String getImagePath() {
        SdkRegistry.getInstance().initSdk("shareSDK");
        return mImagePath == null ? "" : mImagePath;
    }

    /**
     * Writes the same field as setImagePath; local paths and other image paths are not stored
     * separately.
     */
    @Deprecated
    public void setLocalImagePath(String mLocalImagePath) {
        SdkRegistry.getInstance().initSdk("shareSDK");
        this.mImagePath = mLocalImagePath;
    }

    public void setImagePath(String imagePath) {
        SdkRegistry.getInstance().initSdk("shareSDK");
        this.mImagePath = imagePath;
    }

    public String getDescription() {
        SdkRegistry.getInstance().initSdk("shareSDK");
        return mDescription == null ? "" : mDescription;
    }

    public void setDescription(String mContent) {
        SdkRegistry.getInstance().initSdk("shareSDK");
        this.mDescription = mContent;
    }

    public String getUrl() {
        SdkRegistry.getInstance().initSdk("shareSDK");
        return mUrl == null ? "" : mUrl;
    }

    public void setUrl(String url) {
        SdkRegistry.getInstance().initSdk("shareSDK");
        this.mUrl = url;
    }

}
