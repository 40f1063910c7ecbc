/*
 * Converts share content and platform auth settings between Java objects and org.json structures,
 * with getJSONObject reading the JSON text carried by a BundleParams. Writers
 * (shareData2JSONObject, authInfo2JSONObject, authType2JSONObject and their array wrappers) and
 * readers (the getXFromJson overloads) share the string keys and type tokens declared here, so
 * both sides must use the same values. Each of the five handled AuthType constants is written as
 * one VALUE_AUTH_INFO_TYPE_* token and read back by matching that token exactly. JSON errors are
 * printed and swallowed, returning an empty or partial object, and missing text fields read back
 * as empty strings.
 */
package com.soltabex.share.util;

import com.lanrovan.android.neutron.bundle.BundleParams;
import com.soltabex.share.AuthType;
import com.soltabex.share.IAuthInfo;
import com.soltabex.share.ShareData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NeutronUtils {
    /**
     * Key names are the contract between the writers and readers below; changing a value means
     * JSON written with one value no longer matches what the readers look up.
     */
    public static final String KEY_AUTH_INFO_APP_KEY                    = "KEY_AUTH_INFO_APP_KEY";
    public static final String KEY_AUTH_INFO_APP_SECRET                 = "KEY_AUTH_INFO_APP_SECRET";
    public static final String KEY_AUTH_INFO_REDIRECT_URL               = "KEY_AUTH_INFO_REDIRECT_URL";
    public static final String KEY_AUTH_INFO_TYPE                       = "KEY_AUTH_INFO_TYPE";
    /**
     * Type tokens stored under KEY_AUTH_INFO_TYPE; the reader switches compare them
     * case-sensitively, so any other text parses as a null AuthType.
     */
    public static final String VALUE_AUTH_INFO_TYPE_QQ                  = "VALUE_AUTH_INFO_TYPE_QQ";
    public static final String VALUE_AUTH_INFO_TYPE_QQ_ZONE             = "VALUE_AUTH_INFO_TYPE_QQ_ZONE";
    public static final String VALUE_AUTH_INFO_TYPE_SINA_WEIBO          = "VALUE_AUTH_INFO_TYPE_SINA_WEIBO";
    public static final String VALUE_AUTH_INFO_TYPE_WE_CHAT             = "VALUE_AUTH_INFO_TYPE_WE_CHAT";
    public static final String VALUE_AUTH_INFO_TYPE_WE_CHAT_CIRCLE      = "VALUE_AUTH_INFO_TYPE_WE_CHAT_CIRCLE";
    public static final String KEY_AUTH_INFO                            = "KEY_AUTH_INFO";
    public static final String KEY_AUTH_INFO_LIST                       = "KEY_AUTH_INFO_LIST";
    public static final String KEY_AUTH_TYPE_LIST                       = "KEY_AUTH_TYPE_LIST";
    public static final String KEY_SHARE_DATA                           = "KEY_SHARE_DATA";
    public static final String KEY_SHARE_DATA_DESC                      = "KEY_SHARE_DATA_DESC";
    public static final String KEY_SHARE_DATA_TITLE                     = "KEY_SHARE_DATA_TITLE";
    public static final String KEY_SHARE_DATA_URL                       = "KEY_SHARE_DATA_URL";
    public static final String KEY_SHARE_DATA_IMAGE                     = "KEY_SHARE_DATA_IMAGE";

    /**
     * Malformed JSON text yields an empty JSONObject instead of an exception, so callers see bad
     * input the same way as an empty payload.
     */
    public static JSONObject getJSONObject(BundleParams bundleParams) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(bundleParams.getJson());
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    /**
     * Android's JSONObject.put removes the key when the value is null, so a null field is simply
     * absent here and getShareDataFromJson later reads it back as "".
     */
    public static JSONObject shareData2JSONObject(ShareData shareData) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(NeutronUtils.KEY_SHARE_DATA_DESC, shareData.getDescription());
            jsonObject.put(NeutronUtils.KEY_SHARE_DATA_TITLE, shareData.getTitle());
            jsonObject.put(NeutronUtils.KEY_SHARE_DATA_URL, shareData.getUrl());
            jsonObject.put(NeutronUtils.KEY_SHARE_DATA_IMAGE, shareData.getImagePath());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * A null object gives a ShareData of four empty strings; otherwise each missing key defaults
     * to "". Arguments go in the order description, title, url, image path.
     */
    public static ShareData getShareDataFromJson(JSONObject shareDataJSON) {
        return shareDataJSON == null ? new ShareData("", "","", "") : new ShareData(shareDataJSON.optString(NeutronUtils.KEY_SHARE_DATA_DESC, ""),
                shareDataJSON.optString(NeutronUtils.KEY_SHARE_DATA_TITLE, ""),
                shareDataJSON.optString(NeutronUtils.KEY_SHARE_DATA_URL, ""),
                shareDataJSON.optString(NeutronUtils.KEY_SHARE_DATA_IMAGE, ""));
    }

    /**
     * Each element is converted by authInfo2JSONObject in list order; a null list throws
     * NullPointerException from the for-each.
     */
    public static JSONArray authInfo2JSONArray(ArrayList<IAuthInfo> authInfoList) {
        JSONArray jsonArray = new JSONArray();
        for (IAuthInfo authInfo : authInfoList) {
            jsonArray.put(authInfo2JSONObject(authInfo));
        }
        return jsonArray;
    }

    /**
     * A null getType() throws NullPointerException at the switch. A type outside the five cases
     * writes no type key, so getAuthInfoFromJson reads it back with a null type and the array
     * reader drops it.
     */
    public static JSONObject authInfo2JSONObject(IAuthInfo authInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            switch (authInfo.getType()) {
                case TYPE_QQ:
                    jsonObject.put(NeutronUtils.KEY_AUTH_INFO_TYPE, NeutronUtils.VALUE_AUTH_INFO_TYPE_QQ);
                    break;
                case TYPE_QQ_ZONE:
                    jsonObject.put(NeutronUtils.KEY_AUTH_INFO_TYPE, NeutronUtils.VALUE_AUTH_INFO_TYPE_QQ_ZONE);
                    break;
                case TYPE_SINA_WEIBO:
                    jsonObject.put(NeutronUtils.KEY_AUTH_INFO_TYPE, NeutronUtils.VALUE_AUTH_INFO_TYPE_SINA_WEIBO);
                    break;
                case TYPE_WEIXIN:
                    jsonObject.put(NeutronUtils.KEY_AUTH_INFO_TYPE, NeutronUtils.VALUE_AUTH_INFO_TYPE_WE_CHAT);
                    break;
                case TYPE_WEIXIN_CIRCLE:
                    jsonObject.put(NeutronUtils.KEY_AUTH_INFO_TYPE, NeutronUtils.VALUE_AUTH_INFO_TYPE_WE_CHAT_CIRCLE);
                    break;
            }
            // Credentials are written for every entry regardless of type, including one whose type
            // key was not written.
            jsonObject.put(NeutronUtils.KEY_AUTH_INFO_APP_KEY, authInfo.getAppKey());
            jsonObject.put(NeutronUtils.KEY_AUTH_INFO_APP_SECRET, authInfo.getAppSecret());
            jsonObject.put(NeutronUtils.KEY_AUTH_INFO_REDIRECT_URL, authInfo.getRedirectUrl());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Same type mapping as authInfo2JSONObject but with only the type key, producing objects that
     * getAuthTypeFromJson(JSONObject) can read.
     */
    public static JSONObject authType2JSONObject(AuthType authType) {
        JSONObject jsonObject = new JSONObject();
        try {
            switch (authType) {
                case TYPE_QQ:
                    jsonObject.put(NeutronUtils.KEY_AUTH_INFO_TYPE, NeutronUtils.VALUE_AUTH_INFO_TYPE_QQ);
                    break;
                case TYPE_QQ_ZONE:
                    jsonObject.put(NeutronUtils.KEY_AUTH_INFO_TYPE, NeutronUtils.VALUE_AUTH_INFO_TYPE_QQ_ZONE);
                    break;
                case TYPE_SINA_WEIBO:
                    jsonObject.put(NeutronUtils.KEY_AUTH_INFO_TYPE, NeutronUtils.VALUE_AUTH_INFO_TYPE_SINA_WEIBO);
                    break;
                case TYPE_WEIXIN:
                    jsonObject.put(NeutronUtils.KEY_AUTH_INFO_TYPE, NeutronUtils.VALUE_AUTH_INFO_TYPE_WE_CHAT);
                    break;
                case TYPE_WEIXIN_CIRCLE:
                    jsonObject.put(NeutronUtils.KEY_AUTH_INFO_TYPE, NeutronUtils.VALUE_AUTH_INFO_TYPE_WE_CHAT_CIRCLE);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static JSONArray authType2JSONArray(ArrayList<AuthType> authTypeList) {
        JSONArray jsonArray = new JSONArray();
        for (AuthType authType : authTypeList) {
            jsonArray.put(authType2JSONObject(authType));
        }
        return jsonArray;
    }

    /**
     * A null array gives an empty list. Non-object elements are skipped, and so are objects whose
     * type token is unknown. For example, [{KEY_AUTH_INFO_TYPE: VALUE_AUTH_INFO_TYPE_QQ}, "x",
     * {KEY_AUTH_INFO_TYPE: "other"}] yields one TYPE_QQ entry with empty key, secret and URL.
     */
    public static ArrayList<IAuthInfo> getAuthInfoFromJson(JSONArray authInfoListArray) {
        ArrayList<IAuthInfo> authInfoList = new ArrayList<>();
        if (authInfoListArray != null) {
            for (int i = 0; i < authInfoListArray.length(); i++) {
                JSONObject authInfoObject = authInfoListArray.optJSONObject(i);
                // The object is parsed once to test its type and again to build the stored entry,
                // so the added instance is not the one tested.
                if (authInfoObject != null && getAuthInfoFromJson(authInfoObject).getType() != null) {
                    authInfoList.add(getAuthInfoFromJson(authInfoObject));
                }
            }
        }
        return authInfoList;
    }

    /**
     * Unlike getAuthInfoFromJson(JSONArray), a null array returns null rather than an empty list,
     * so callers must check for null. Non-object elements and unknown type tokens are skipped.
     */
    public static ArrayList<AuthType> getAuthTypeFromJson(JSONArray authTypeListArray) {
        ArrayList<AuthType> authTypeList = null;
        if (authTypeListArray != null) {
            authTypeList = new ArrayList<>();
            if (authTypeListArray != null) {
                for (int i = 0; i < authTypeListArray.length(); i++) {
                    JSONObject authTypeObject = authTypeListArray.optJSONObject(i);
                    if (authTypeObject != null) {
                        AuthType authType = getAuthTypeFromJson(authTypeObject);
                        if (authType != null) {
                            authTypeList.add(authType);
                        }
                    }
                }
            }
        }
        return authTypeList;
    }

    /**
     * A missing or unrecognised type token leaves the type null, and missing text fields become
     * "". The result is a fixed snapshot: the anonymous class returns the captured values and
     * keeps no link to the JSONObject.
     */
    public static IAuthInfo getAuthInfoFromJson(JSONObject authInfoObject) {
        AuthType type = null;
        switch (authInfoObject.optString(NeutronUtils.KEY_AUTH_INFO_TYPE, "")) {
            case NeutronUtils.VALUE_AUTH_INFO_TYPE_QQ:
                type = AuthType.TYPE_QQ;
                break;
            case NeutronUtils.VALUE_AUTH_INFO_TYPE_QQ_ZONE:
                type = AuthType.TYPE_QQ_ZONE;
                break;
            case NeutronUtils.VALUE_AUTH_INFO_TYPE_SINA_WEIBO:
                type = AuthType.TYPE_SINA_WEIBO;
                break;
            case NeutronUtils.VALUE_AUTH_INFO_TYPE_WE_CHAT:
                type = AuthType.TYPE_WEIXIN;
                break;
            case NeutronUtils.VALUE_AUTH_INFO_TYPE_WE_CHAT_CIRCLE:
                type = AuthType.TYPE_WEIXIN_CIRCLE;
                break;
        }
        // type is reassigned in the switch, so it is not effectively final. It is copied into a
        // final local so the anonymous class can capture it.
        final AuthType authType = type;
        final String appKey = authInfoObject.optString(NeutronUtils.KEY_AUTH_INFO_APP_KEY, "");
        final String appSecret = authInfoObject.optString(NeutronUtils.KEY_AUTH_INFO_APP_SECRET, "");
        final String redirectUrl = authInfoObject.optString(NeutronUtils.KEY_AUTH_INFO_REDIRECT_URL, "");
        return new IAuthInfo(){

            @Override
            public AuthType getType() {
                return authType;
            }

            @Override
            public String getAppKey() {
                return appKey;
            }

            @Override
            public String getAppSecret() {
                return appSecret;
            }

            @Override
            public String getRedirectUrl() {
                return redirectUrl;
            }
        };
    }

    /**
     * Repeats the token-to-type mapping used in getAuthInfoFromJson and returns null for a missing
     * or unknown token. Both switches must stay in step with each other and with the writer
     * switches.
     */
    public static AuthType getAuthTypeFromJson(JSONObject authTypeObject) {
        AuthType type = null;
        switch (authTypeObject.optString(NeutronUtils.KEY_AUTH_INFO_TYPE, "")) {
            case NeutronUtils.VALUE_AUTH_INFO_TYPE_QQ:
                type = AuthType.TYPE_QQ;
                break;
            case NeutronUtils.VALUE_AUTH_INFO_TYPE_QQ_ZONE:
                type = AuthType.TYPE_QQ_ZONE;
                break;
            case NeutronUtils.VALUE_AUTH_INFO_TYPE_SINA_WEIBO:
                type = AuthType.TYPE_SINA_WEIBO;
                break;
            case NeutronUtils.VALUE_AUTH_INFO_TYPE_WE_CHAT:
                type = AuthType.TYPE_WEIXIN;
                break;
            case NeutronUtils.VALUE_AUTH_INFO_TYPE_WE_CHAT_CIRCLE:
                type = AuthType.TYPE_WEIXIN_CIRCLE;
                break;
        }
        return type;
    }
}
