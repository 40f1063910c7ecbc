/*
 * Carries the outcome of a repayment as a state, a success flag and an error message, and
 * serializes them as one JSON object with the keys state, isSuccess and errorMessage.
 */
package com.soltabex.share.pay.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Result {
    public static final int START_REPAY =0;
    public static final int FINISH_REPAY =1;
    /**
     * Not set by the constructor, so it stays FINISH_REPAY unless assigned directly.
     */
    public int state = FINISH_REPAY;
    public boolean isSuccess;
    public String errorMessage;

    public Result(boolean isSuccess, String errorMessage  ) {
        this.isSuccess = isSuccess;
        this.errorMessage = errorMessage;

    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A JSONException here is ignored and whatever was already put is still returned.
            jsonObject.put("state",state);
            jsonObject.put("isSuccess",isSuccess);
            jsonObject.put("errorMessage",errorMessage);
        } catch (JSONException e) {
        }

        return jsonObject.toString();
    }
}
