/*
 * Parses a user-info reply. After the base parse, and only when code is 0, it copies flags and
 * strings from the top-level user object. toString prints them for logging.
 */
package com.lanrovan.android.loginregistersdk.model;

import org.json.JSONObject;

public class ListInfoResponse extends BaseResponse {
    /**
     * This is the raw user object; it is null when the reply failed or had no user.
     */
    public JSONObject user;

    public String token;
    public String refreshToken;

    public boolean activateEmail;
    public boolean activateSMS;

    public boolean frozen;
    public boolean activatePass;
    public boolean pfmFlag;

    public String lastLoginTime;
    public String mobNum;
    public String nickName;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // A failed reply leaves every field at its default: null for strings and false for flags.
        if (isSuccess()) {
            user = json.optJSONObject("user");
            if (user == null) {
                // If there is no user object, parsing stops here. isSuccess() still returns true,
                // but every field is unset.
                return;
            }

            // Absent keys give false from optBoolean and "" from optString, not null.
            activateEmail = user.optBoolean("activateEmail");
            activatePass = user.optBoolean("activatePass");
            activateSMS = user.optBoolean("activateSMS");

            frozen = user.optBoolean("frozen");
            lastLoginTime = user.optString("lastLoginTime");
            mobNum = user.optString("mobNum");

            pfmFlag = user.optBoolean("pfmFlag");

            token = user.optString("token");
            refreshToken = user.optString("refreshToken");
            nickName = user.optString("nickName");
        }
    }

    @Override
    public String toString() {
        // The text includes both tokens as well as the flags and strings.
        return "<------------- LrListInfoResponse ------------->\n"
                + "businessCode = " + businessCode + "\n"
                + "activateEmail = " + activateEmail + "\n"
                + "activatePass = " + activatePass + "\n"
                + "activateSMS = " + activateSMS + "\n"
                + "frozen = " + frozen + "\n"
                + "lastLoginTime = " + lastLoginTime + "\n"
                + "mobNum = " + mobNum + "\n"
                + "pfmFlag = " + pfmFlag + "\n"
                + "token = " + token + "\n"
                + "refreshToken = " + refreshToken + "\n"
                + "nickName = " + nickName + "\n"
                + "<------------- LrListInfoResponse ------------->";
    }
}
