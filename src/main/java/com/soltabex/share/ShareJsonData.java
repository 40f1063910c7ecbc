/*
 * Gson model of the share payload for the second forum route, whose JSON keys come from
 * @SerializedName. It also holds the static two-way mapping between AuthType and the integer
 * channel codes 1 to 5, which AuthResult and ShareController both use. Unlike ShareData, its
 * getters return raw nulls. Each method first calls SdkRegistry.initSdk with "shareSDK".
 */
package com.soltabex.share;

import com.google.gson.annotations.SerializedName;
import com.lanrovan.android.SDKManager.core.SdkRegistry;

import java.util.ArrayList;

public class ShareJsonData {

    @SuppressWarnings("CanBeFinal")
    @SerializedName("title")
    private String mTitle;

    @SuppressWarnings("CanBeFinal")
    @SerializedName("description")
    private String mDescription;

    @SuppressWarnings("CanBeFinal")
    @SerializedName("url")
    private String mUrl;

    @SuppressWarnings("CanBeFinal")
    @SerializedName("image")
    private String mImage;

    /**
     * Null until setChannelList runs; ShareController installs a new list before it adds codes
     * through getChannelList.
     */
    @SuppressWarnings("CanBeFinal")
    @SerializedName("channels")
    private ArrayList<Integer> mChannelList;

    public String getDescription() {
        SdkRegistry.getInstance().initSdk("shareSDK");
        return mDescription;
    }

    public void setDescription(String description) {
        SdkRegistry.getInstance().initSdk("shareSDK");
        this.mDescription = description;
    }

    public String getTitle() {
        SdkRegistry.getInstance().initSdk("shareSDK");
        return mTitle;
    }

    public void setTitle(String title) {
        SdkRegistry.getInstance().initSdk("shareSDK");
        this.mTitle = title;
    }

    public String getUrl() {
        SdkRegistry.getInstance().initSdk("shareSDK");
        return mUrl;
    }

    public void setUrl(String url) {
        SdkRegistry.getInstance().initSdk("shareSDK");
        this.mUrl = url;
    }

    public String getImage() {
        SdkRegistry.getInstance().initSdk("shareSDK");
        return mImage;
    }

    public void setImage(String image) {
        SdkRegistry.getInstance().initSdk("shareSDK");
        this.mImage = image;
    }

    public ArrayList<Integer> getChannelList() {
        SdkRegistry.getInstance().initSdk("shareSDK");
        return mChannelList;
    }

    public void setChannelList(ArrayList<Integer> channelList) {
        SdkRegistry.getInstance().initSdk("shareSDK");
        this.mChannelList = channelList;
    }

    /**
     * Inverse of type2Int for codes 1 to 5, e.g. 3 gives TYPE_SINA_WEIBO. Any other value,
     * including 0, gives null.
     */
    public static AuthType int2Type(int type) {
        SdkRegistry.getInstance().initSdk("shareSDK");
        AuthType authType = null;
        switch (type) {
            case 1:
                authType = AuthType.TYPE_WEIXIN;
                break;
            case 2:
                authType = AuthType.TYPE_WEIXIN_CIRCLE;
                break;
            case 3:
                authType = AuthType.TYPE_SINA_WEIBO;
                break;
            case 4:
                authType = AuthType.TYPE_QQ;
                break;
            case 5:
                authType = AuthType.TYPE_QQ_ZONE;
                break;
            default:
                break;
        }
        return authType;
    }

    /**
     * Maps a type to its code, e.g. TYPE_QQ_ZONE gives 5 and int2Type(5) gives it back. A null
     * type, or any type not listed, gives 0, which int2Type turns into null.
     */
    public static int type2Int(AuthType authType) {
        SdkRegistry.getInstance().initSdk("shareSDK");
        int authTypeInt = 0;
        // Needed because a Java switch on a null enum throws NullPointerException.
        if (authType != null) {
            switch (authType) {
                case TYPE_WEIXIN:
                    authTypeInt = 1;
                    break;
                case TYPE_WEIXIN_CIRCLE:
                    authTypeInt = 2;
                    break;
                case TYPE_SINA_WEIBO:
                    authTypeInt = 3;
                    break;
                case TYPE_QQ:
                    authTypeInt = 4;
                    break;
                case TYPE_QQ_ZONE:
                    authTypeInt = 5;
                    break;
                default:
                    break;
            }
        }
        return authTypeInt;
    }

}
