/*
 * Talks to the message server in two ways. JSON posts go through the default Volley request queue
 * and are parsed with Gson into a type the caller chooses. The message index is a msgpack request,
 * returned as an RxJava Observable by the inherited client. Every URL is built from one static
 * base URL, so setBaseUrl must run before any request. Each JSON call puts its arguments into a
 * map, postJson serializes that map as the request body, and the outcome reaches the caller's
 * handle as a single onResult call.
 */
package com.lanrovan.android.messagecentersdk.remote;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.lanrovan.android.messagecentersdk.model.BaseResult;
import com.lanrovan.android.messagecentersdk.model.MsgListResult;
import com.lanrovan.lib.extension.remote.protocol.msgpack.MsgpackRemoteClient;
import com.lanrovan.lib.volleytools.VolleyTools;
import com.lanrovan.message.protocol.request.MessageListRequest;
import com.lanrovan.message.protocol.result.MessageListResult;


import java.io.UnsupportedEncodingException;
import java.util.Map;

import rx.Observable;

/**
 * The message server: the message lists, deleting and the unread counts as JSON, the message
 * index as msgpack.
 */
public class MessageApi extends MsgpackRemoteClient {
    /**
     * Static, so one setting serves every instance. It is read when each request is built, not
     * when the client is made.
     */
    private static String baseUrl;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * Deletes the server message msgId; 0 deletes all of the user's messages.
     */
    public void loadMessage(JsonResponseHandle<BaseResult> handle, long msgId) {
        Map<String, Object> body = new java.util.HashMap<>();
        body.put("msgId", msgId);
        postJson("/api/msg/delete", body, handle);
    }

    public void loadMessageList(JsonResponseHandle<BaseResult<MsgListResult>> handle, long lastMsgTime, int pageSize, String msgType) {
        Map<String, Object> body = new java.util.HashMap<>();
        body.put("lastMsgTime", lastMsgTime);
        body.put("pageSize", pageSize);
        body.put("msgType", msgType);
        postJson("/api/msg/list", body, handle);
    }

    /**
     * The unread messages and, per type, the messages newer than the given times.
     */
    public void loadUnreadCount(JsonResponseHandle<BaseResult<UnreadCountManager.UnreadCount>> handle, Map<String, Long> lastReqTimes) {
        Map<String, Object> body = new java.util.HashMap<>();
        body.put("lastReqTimes", lastReqTimes);
        postJson("/api/msg/unread", body, handle);
    }

    public Observable<MessageListResult> loadMessageIndex(MessageListRequest request) {
        return request(request, baseUrl + "/api/msg/index", MessageListResult.class);
    }

    /**
     * Parses in Volley's response callback. getResponseType wins over getResponseClass when it is
     * not null, and generic results such as BaseResult<MsgListResult> need it, because a plain
     * Class loses the type argument.
     */
    private <T> void postJson(String path, Map<String, Object> params, final JsonResponseHandle<T> handle) {
        final Gson gson = new Gson();
        final String body = gson.toJson(params);
        StringRequest request = new StringRequest(Request.Method.POST, baseUrl + path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                T result = null;
                try {
                    result = handle.getResponseType() != null
                            ? gson.<T>fromJson(response, handle.getResponseType())
                            : (T) gson.fromJson(response, handle.getResponseClass());
                } catch (RuntimeException e) {
                    // A malformed body ends as a failure carrying Gson's message, not as an
                    // exception thrown to the caller.
                    handle.onResult(false, false, null, e.getMessage());
                    return;
                }
                // An empty body parses to null, which reports failure with no message. isCancel is
                // false on every path here.
                handle.onResult(false, result != null, result, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors reach the handle as the error's text.
                handle.onResult(false, false, null, String.valueOf(error));
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // UTF-8 is a charset every Java runtime has, so this catch exists only because the
                // method declares a checked exception.
                try {
                    return body.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new AuthFailureError(e.getMessage());
                }
            }
        };
        VolleyTools.getDefaultRequestQueue().add(request);
    }
}
