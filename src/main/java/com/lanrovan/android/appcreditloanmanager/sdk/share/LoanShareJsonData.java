/*
 * A Gson model of the share JSON a page sends. Each field is filled from the key named in its
 * SerializedName annotation. The class has getters and no setters, so only deserialization fills
 * it, and a key missing from the JSON leaves its field null.
 */
package com.lanrovan.android.appcreditloanmanager.sdk.share;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The share JSON a page sends: the fields of com.soltabex.share.ShareJsonData plus "qrcode".
 */
public class LoanShareJsonData {
    @SerializedName("title")
    private String mTitle;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("url")
    private String mUrl;
    @SerializedName("image")
    private String mImage;
    @SerializedName("qrcode")
    private String mQrcode;
    /**
     * A missing "channels" key leaves this list null, so callers must check it before iterating.
     */
    @SerializedName("channels")
    private ArrayList<Integer> mChannelList;

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getImage() {
        return mImage;
    }

    public String getQrcode() {
        return mQrcode;
    }

    public ArrayList<Integer> getChannelList() {
        return mChannelList;
    }
}
