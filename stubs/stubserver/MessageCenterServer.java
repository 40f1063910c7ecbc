package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanrovan.message.protocol.request.MessageListRequest;
import com.lanrovan.message.protocol.result.MessageListResult;
import com.lanrovan.message.protocol.vo.MsgVO;
import com.lanrovan.message.protocol.vo.ResponseStatus;
import com.sun.net.httpserver.HttpExchange;

import org.msgpack.MessagePack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the message centre's server (the hosts of MessageCenterModule), which can't be had
 * here. It keeps messages per type: /api/msg/list answers a page (JSON) of the messages of a type
 * older than lastMsgTime, newest first, and marks them read; /api/msg/delete deletes one message,
 * or all for id 0; /api/msg/unread counts the unread messages and, per type, those newer than the
 * given times; /api/msg/index answers (msgpack) the messages newer than lastReqTime.
 */
public final class MessageCenterServer {
    private static final String[] HOSTS = {"message.test.loanapp.example", "msgcenter.loanapp.example"};

    private static final List<Map<String, Object>> messages = new ArrayList<>();
    private static long nextId = 1;
    private static java.util.concurrent.CountDownLatch held;

    private MessageCenterServer() {
    }

    public static void register(StubServer server) {
        for (String host : HOSTS) {
            server.route(host, "/api/msg/list", MessageCenterServer::list);
            server.route(host, "/api/msg/delete", MessageCenterServer::delete);
            server.route(host, "/api/msg/unread", MessageCenterServer::unread);
            server.route(host, "/api/msg/index", MessageCenterServer::index);
        }
    }

    /** Adds a message to the server; returns its id. */
    public static synchronized long add(String type, String title, String summary, long createTime, String attachment) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("id", nextId++);
        message.put("type", type);
        message.put("title", title);
        message.put("summary", summary);
        message.put("createTime", createTime);
        message.put("attachment", attachment);
        message.put("read", false);
        messages.add(message);
        return (Long) message.get("id");
    }

    /** The messages the server keeps, for checking what a client did. */
    public static synchronized List<Map<String, Object>> messages() {
        return new ArrayList<>(messages);
    }

    public static synchronized void clear() {
        messages.clear();
        release();
    }

    /** Holds the list answers back until {@link #release()}, to see what a client shows meanwhile. */
    public static synchronized void hold() {
        held = new java.util.concurrent.CountDownLatch(1);
    }

    public static synchronized void release() {
        if (held != null) {
            held.countDown();
            held = null;
        }
    }

    private static void list(HttpExchange exchange) throws IOException {
        java.util.concurrent.CountDownLatch latch;
        synchronized (MessageCenterServer.class) {
            latch = held;
        }
        try {
            if (latch != null) {
                latch.await(20, java.util.concurrent.TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        page(exchange);
    }

    private static synchronized void page(HttpExchange exchange) throws IOException {
        JsonObject req = new Gson().fromJson(new String(StubServer.body(exchange), "UTF-8"), JsonObject.class);
        long lastMsgTime = req.get("lastMsgTime").getAsLong();
        int pageSize = req.get("pageSize").getAsInt();
        String type = req.get("msgType").getAsString();
        List<Map<String, Object>> page = new ArrayList<>();
        for (Map<String, Object> m : newestFirst()) {
            if (type.equals(m.get("type")) && (lastMsgTime == 0 || (Long) m.get("createTime") < lastMsgTime)
                    && page.size() < pageSize) {
                page.add(m);
            }
        }
        List<Map<String, Object>> msgs = new ArrayList<>();
        for (Map<String, Object> m : page) {
            m.put("read", true);
            Map<String, Object> bean = new LinkedHashMap<>(m);
            bean.remove("read");
            msgs.add(bean);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("msgs", msgs);
        data.put("lastMsgTime", page.isEmpty() ? lastMsgTime : page.get(page.size() - 1).get("createTime"));
        json(exchange, 0, null, data);
    }

    private static synchronized void delete(HttpExchange exchange) throws IOException {
        JsonObject req = new Gson().fromJson(new String(StubServer.body(exchange), "UTF-8"), JsonObject.class);
        long id = req.get("msgId").getAsLong();
        if (id == 0) {
            messages.clear();
            json(exchange, 0, null, null);
            return;
        }
        for (Map<String, Object> m : messages) {
            if ((Long) m.get("id") == id) {
                messages.remove(m);
                json(exchange, 0, null, null);
                return;
            }
        }
        json(exchange, 404, "no such message", null);
    }

    private static synchronized void unread(HttpExchange exchange) throws IOException {
        JsonObject req = new Gson().fromJson(new String(StubServer.body(exchange), "UTF-8"), JsonObject.class);
        JsonObject times = req.getAsJsonObject("lastReqTimes");
        int unread = 0;
        Map<String, Integer> newCounts = new HashMap<>();
        for (String type : times.keySet()) {
            newCounts.put(type, 0);
        }
        for (Map<String, Object> m : messages) {
            if (!(Boolean) m.get("read")) {
                unread++;
            }
            String type = (String) m.get("type");
            if (times.has(type) && (Long) m.get("createTime") > times.get(type).getAsLong()) {
                newCounts.put(type, newCounts.get(type) + 1);
            }
        }
        Map<String, Object> data = new HashMap<>();
        data.put("unreadCount", unread);
        data.put("newCounts", newCounts);
        json(exchange, 0, null, data);
    }

    private static synchronized void index(HttpExchange exchange) throws IOException {
        MessagePack msgpack = new MessagePack();
        MessageListRequest req = msgpack.read(StubServer.body(exchange), MessageListRequest.class);
        MessageListResult result = new MessageListResult();
        result.status = new ResponseStatus();
        result.status.code = 200;
        result.status.info = "ok";
        result.messages = new ArrayList<>();
        result.lastReqTime = req.lastReqTime;
        for (Map<String, Object> m : messages) {
            long createTime = (Long) m.get("createTime");
            if (createTime > req.lastReqTime) {
                MsgVO vo = new MsgVO();
                vo.id = (Long) m.get("id");
                vo.type = (String) m.get("type");
                vo.title = (String) m.get("title");
                vo.summary = (String) m.get("summary");
                vo.attachment = (String) m.get("attachment");
                vo.createTime = createTime;
                result.messages.add(vo);
                result.lastReqTime = Math.max(result.lastReqTime, createTime);
            }
        }
        StubServer.reply(exchange, 200, "application/x-msgpack", msgpack.write(result));
    }

    private static List<Map<String, Object>> newestFirst() {
        List<Map<String, Object>> sorted = new ArrayList<>(messages);
        sorted.sort((a, b) -> Long.compare((Long) b.get("createTime"), (Long) a.get("createTime")));
        return sorted;
    }

    private static void json(HttpExchange exchange, int code, String error, Object data) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("error", error);
        body.put("data", data);
        StubServer.reply(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(body).getBytes("UTF-8"));
    }
}
