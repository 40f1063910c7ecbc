/*
 * Account record that can be filled in two ways. parse reads descriptive keys, while fromJson
 * reads short keys nested under "token" and "user". The record is passed between Android
 * components as a Parcelable.
 */
package com.lanrovan.android.loginregistersdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAccount implements Parcelable{
	public String account;// 账户名称
	public boolean frozen;// 账户是否被冻结
	public String mobNum;// 手机号码
	public String email;// 邮箱
    public boolean activateSMS;// 手机号是否已经激活
    public boolean activateEmail;// 邮箱是否已经激活
    public String lastLoginTime;// 上次登录的时间
	public String token;// token
	public String refreshToken;// refreshToken
    public String tips;// tips
	public String userId;// 用户uuid
	public long uid;//用户id
    public long tokenExpire;// token 过期时间
    public long refreshTokenExpire;// refreshToken 过期时间
    public boolean registered;// 是否注册
	/**
	 * rawJson is not written to the Parcel, so an unparcelled copy has rawJson null.
	 */
	public JSONObject rawJson;// 原始json

    /**
     * Android uses this to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Creator<UserAccount> CREATOR = new Creator() {
        public UserAccount createFromParcel(Parcel in) {
            return new UserAccount(in);
        }
        public UserAccount[] newArray(int size) {
            return new UserAccount[size];
        }
    };

    /**
     * 解析原始json
     * @param json 原始json
     */
	public void parse(JSONObject json) {
		// Keeps a reference to the JSON it parsed. Absent keys give "", false or 0, never an
		// exception.
		rawJson = json;
        account = json.optString("account");
        frozen = json.optBoolean("frozen");
        mobNum = json.optString("mobNum");
        activateSMS = json.optBoolean("activateSMS");
        email = json.optString("email");
        activateEmail = json.optBoolean("activateEmail");
        lastLoginTime = json.optString("lastLoginTime");
        token = json.optString("token");
        refreshToken = json.optString("refreshToken");
        tips = json.optString("tips");
        uid = json.optLong("uid");
        userId = json.optString("userId");
        tokenExpire = json.optLong("tokenExpire");
        refreshTokenExpire = json.optLong("refreshTokenExpire");
        registered = json.optBoolean("registered");
	}

	public UserAccount(){}

    /**
     * 解析json信息，填充userAccount model
     */
    public static UserAccount fromJson(JSONObject json) throws JSONException {
        // Returns null for a null or empty object instead of throwing.
        UserAccount acc = null;
        if (json != null && json.length() > 0) {
            acc = new UserAccount();
            // The "token" object with "t" and "r", the "user" object, and its "eo" key are
            // required and throw JSONException when absent. The other user keys are optional.
            // frozen, lastLoginTime, tips, the expiries and registered are not set here.
            acc.token = json.getJSONObject("token").getString("t");
            acc.refreshToken = json.getJSONObject("token").getString("r");
            JSONObject userJson = json.getJSONObject("user");
            acc.account = userJson.optString("en");
            acc.mobNum = userJson.optString("cz");
            acc.activateSMS = userJson.optJSONObject("fk").optBoolean("fd");
            acc.email = userJson.optString("em");
            acc.activateEmail = userJson.optJSONObject("fk").optBoolean("fc");
            acc.uid = userJson.optLong("ff");
            acc.userId = userJson.getString("eo");
        }
        return acc;
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the Parcel constructor's read order exactly. Each
        // boolean is written as one byte, 1 or 0.
        dest.writeString(this.account);
        dest.writeByte(frozen ? (byte) 1 : (byte) 0);
        dest.writeString(this.mobNum);
        dest.writeByte(activateSMS ? (byte) 1 : (byte) 0);
        dest.writeString(this.email);
        dest.writeByte(activateEmail ? (byte) 1 : (byte) 0);
        dest.writeString(this.lastLoginTime);
        dest.writeString(this.token);
        dest.writeString(this.refreshToken);
        dest.writeString(this.tips);
        dest.writeLong(this.uid);
        dest.writeString(this.userId);
        dest.writeLong(this.tokenExpire);
        dest.writeLong(this.refreshTokenExpire);
        dest.writeByte(registered ? (byte) 1: (byte) 0);
    }

    /**
     * Reads in the same order the fields were written. Any non-zero byte reads as true.
     */
    protected UserAccount(Parcel in) {
        this.account = in.readString();
        this.frozen = in.readByte() != 0;
        this.mobNum = in.readString();
        this.activateSMS = in.readByte() != 0;
        this.email = in.readString();
        this.activateEmail = in.readByte() != 0;
        this.lastLoginTime = in.readString();
        this.token = in.readString();
        this.refreshToken = in.readString();
        this.tips = in.readString();
        this.uid = in.readLong();
        this.userId = in.readString();
        this.tokenExpire = in.readLong();
        this.refreshTokenExpire = in.readLong();
        this.registered = in.readByte() != 0;
    }
}
