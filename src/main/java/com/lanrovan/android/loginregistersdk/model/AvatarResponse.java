/*
 * Reads its own top-level code field instead of businessCode, and counts as successful only when
 * that code is 0. It does not call super.parse.
 */
package com.lanrovan.android.loginregistersdk.model;

import org.json.JSONObject;

public class AvatarResponse extends BaseResponse {
    public int code;
    public String avatar;//头像url
    public boolean avatarAudit;
    public String originAvatar;

    public AvatarResponse () {
        // Starting at -1 means an unparsed response is not a success.
        code = -1;
        avatar = "";
    }

    @Override
    public boolean isSuccess() {
        return code == 0;
    }

    @Override
    public void parse(JSONObject json) {
        // optInt gives 0 when "code" is absent, so such a reply counts as a success.
        code = json.optInt("code");
        avatar = json.optString("avatar");
        avatarAudit = json.optBoolean("avatarAudit");
        // originAvatar is read only while the audit flag is true; otherwise it stays null.
        if(avatarAudit){
            originAvatar = json.optString("originAvatar");
        }
    }
}
