/*
 * Parses a list reply. Each element of the top-level users array becomes a UserAccount through
 * UserAccount.parse, and data.tips is read as well. parseHeaders separately takes the access token
 * from the response headers.
 */
package com.lanrovan.android.loginregistersdk.model;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UsersResponse extends BaseResponse {
    public String accessToken = null;
    public ArrayList<UserAccount> users;
    public String tips;
    private JSONObject rawJson;

    @Override
    public void parse(JSONObject json) {
        rawJson = json;
        super.parse(json);
        JSONArray usersJson = json.optJSONArray("users");
        // users stays null when the array is absent. An empty array gives an empty list.
        if (usersJson != null) {
            int usersCount = usersJson.length();
            // The list is sized to the array length, since exactly one account is added per
            // element.
            users = new ArrayList<>(usersCount);
            for (int i = 0; i < usersCount; i++) {
                UserAccount acc = new UserAccount();
                acc.parse(usersJson.optJSONObject(i));
                users.add(acc);
            }
        }
        JSONObject dataJson = json.optJSONObject("data");
        if (dataJson != null) {
            // tips stays null when the reply has no data object.
            tips = dataJson.optString("tips");
        }
    }

    @Override
    public void parseHeaders(Map<String, String> headers) {
        // The value is looked up under the exact key "X-Access-Token". accessToken stays null when
        // that header is absent.
        accessToken = headers.get("X-Access-Token");
    }
}
