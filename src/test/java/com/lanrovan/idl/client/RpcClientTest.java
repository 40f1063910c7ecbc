/*
 * Runs the IDL RPC client end to end against an in-process gateway. ServiceFactory builds a client
 * from an SClient interface, and RpcAppLocation maps the interface's @AppName to a URL. The
 * gateway serves Shop as the "shop" app, whose methods mirror the client's but return values
 * instead of taking callbacks. Item and Level carry the marshalled values. Fields are tagged with
 * @FieldId and handed back through decode by that id, and enums carry the number from valueOf.
 * Answer turns each asynchronous reply into a latch the test waits on, and records the value, the
 * server error or the transport failure. serve() sets up the static locations once, before any
 * test.
 */
package com.lanrovan.idl.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanrovan.idl.AppName;
import com.lanrovan.idl.FieldId;
import com.lanrovan.idl.Marshal;
import com.lanrovan.idl.common.Retry;
import com.lanrovan.idl.msgpacklite.MessageException;
import com.lanrovan.idl.msgpacklite.PackEnum;
import com.lanrovan.idl.service.ResultError;
import com.lanrovan.idl.service.SClient;
import com.lanrovan.idl.service.SRemote;
import com.squareup.okhttp.Request;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.RpcGateway;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RpcClientTest {

    public enum Level implements PackEnum {
        /**
         * LOW is sent as 1 and HIGH as 7, numbers that differ from their ordinals 0 and 1.
         */
        LOW(1), HIGH(7);

        private final int value;

        Level(int value) {
            this.value = value;
        }

        @Override
        public int valueOf() {
            return value;
        }
    }

    public static class Item implements Marshal<Object> {
        @FieldId(1) public String name;
        @FieldId(2) public Date at;
        @FieldId(3) public Level level;
        @FieldId(4) public List<Long> counts;
        @FieldId(5) public Map<String, Integer> tags;
        @FieldId(6) public Item parent;

        @SuppressWarnings("unchecked")
        @Override
        public void decode(int fieldId, Object value) {
            // Unknown ids are ignored. The casts expect the decoder to have produced the declared
            // types already, for example a Date for field 2.
            switch (fieldId) {
                case 1: name = (String) value; break;
                case 2: at = (Date) value; break;
                case 3: level = (Level) value; break;
                case 4: counts = (List<Long>) value; break;
                case 5: tags = (Map<String, Integer>) value; break;
                case 6: parent = (Item) value; break;
            }
        }
    }

    /** The client side of the "shop" app. */
    @AppName("shop")
    public interface ItemService extends SClient {
        void make(Item parent, String name, Date at, Level level, List<Long> counts, Map<String, Integer> tags,
                  Callback<Item> callback);

        void fail(String why, Callback<Void> callback);

        /**
         * Takes any Object, so one test can pass a plain Object that has no encoding.
         */
        void put(Object any, Callback<Void> callback);

        void count(Callback<Integer> callback);
    }

    /** The service the stand-in gateway runs for the "shop" app. */
    public interface Remote {
        interface ItemService extends SRemote {
            Item make(Item parent, String name, Date at, Level level, List<Long> counts, Map<String, Integer> tags);

            void fail(String why);

            int count();
        }
    }

    static class Shop implements Remote.ItemService {
        @Override
        public Item make(Item parent, String name, Date at, Level level, List<Long> counts,
                         Map<String, Integer> tags) {
            Item item = new Item();
            item.name = name + "/" + parent.name;
            // Adds one second: 1700000000123 becomes 1700000001123.
            item.at = new Date(at.getTime() + 1000L);
            item.level = level;
            item.counts = new ArrayList<Long>(counts);
            // Appends the sum of the first two counts, 3 + 5000000000 = 5000000003, so counts
            // needs at least two entries.
            item.counts.add(counts.get(0) + counts.get(1));
            item.tags = tags;
            item.parent = parent;
            return item;
        }

        @Override
        public void fail(String why) {
            // The client sees this as an error with code "500" and this message.
            throw new IllegalStateException(why);
        }

        @Override
        public int count() {
            return 42;
        }
    }

    /** A client whose app location drops every connection. */
    @AppName("cut")
    public interface CutService extends SClient {
        void once(String s, Callback<String> callback);

        /**
         * Marked for retry; against the cut route it makes two attempts where once makes one.
         */
        @Retry
        void twice(String s, Callback<String> callback);
    }

    /** A client whose app location has no gateway: the answer is plain text. */
    @AppName("gone")
    public interface GoneService extends SClient {
        void find(String s, Callback<String> callback);
    }

    static class Answer<T> extends BaseCallback<T> {
        /**
         * Released by whichever outcome arrives first, success or caught.
         */
        final CountDownLatch done = new CountDownLatch(1);
        T value;
        ResultError error;
        Throwable failure;

        @Override
        public void onSuccess(T result) {
            value = result;
            done.countDown();
        }

        @Override
        public void caught(ResultError rError, Throwable t) {
            error = rError;
            failure = t;
            done.countDown();
        }

        Answer<T> await() throws InterruptedException {
            // Fails the test if neither outcome arrives within 10 seconds.
            assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    /**
     * Static so the cut route's handler can count; each cut call resets it first.
     */
    private static final AtomicInteger cutAttempts = new AtomicInteger();

    @BeforeClass
    public static void serve() {
        StubServer server = StubServer.start();
        // Shop answers every call to the "shop" app that reaches the gateway host.
        RpcGateway.serve("shop", new Shop());
        RpcAppLocation.put("shop", "http://" + RpcGateway.HOST);
        // by address, so that no kept-alive connection to the gateway is tried first
        String address = System.getProperty("stub.address", "127.0.0.1");
        // Each attempt is counted and its exchange closed without a reply, which the client
        // reports as an IOException.
        server.route(address, "/cut/", exchange -> {
            cutAttempts.incrementAndGet();
            exchange.close();
        });
        RpcAppLocation.put("cut", "http://" + address + "/cut");
        // No service is registered for "gone", so the gateway replies with a 404 in plain text.
        RpcAppLocation.put("gone", "http://" + RpcGateway.HOST + "/gone");
    }

    /**
     * Sends one fixed make call, waits, checks every field of the round trip and returns the item.
     * The failure is checked first, with its text as the message, so a transport error shows up.
     */
    private static Item make(Answer<Item> answer) throws Exception {
        Item parent = new Item();
        parent.name = "root";
        parent.level = Level.LOW;
        Map<String, Integer> tags = new HashMap<String, Integer>();
        tags.put("size", 40000);
        ServiceFactory.get(ItemService.class).make(parent, "box", new Date(1700000000123L), Level.HIGH,
                Arrays.asList(3L, 5000000000L), tags, answer);
        answer.await();
        assertNull(String.valueOf(answer.failure), answer.failure);
        assertNull(answer.error);
        Item item = answer.value;
        assertEquals("box/root", item.name);
        assertEquals(new Date(1700000001123L), item.at);
        assertEquals(Level.HIGH, item.level);
        assertEquals(Arrays.asList(3L, 5000000000L, 5000000003L), item.counts);
        assertEquals(Integer.valueOf(40000), item.tags.get("size"));
        assertEquals("root", item.parent.name);
        assertEquals(Level.LOW, item.parent.level);
        return item;
    }

    @Test
    public void callWithMsgpackLiteReachesCallback() throws Exception {
        Answer<Item> answer = new Answer<Item>() { };
        make(answer);
        // With no DTRequestFilter, no dt header is sent; the JSON test adds one with "j".
        assertNull(answer.getRequestBuilder().build().header("dt"));
    }

    @Test
    public void callWithoutArgumentsSendsNoBody() throws Exception {
        Answer<Integer> answer = new Answer<Integer>() { };
        ServiceFactory.get(ItemService.class).count(answer);
        assertEquals(Integer.valueOf(42), answer.await().value);
        Request sent = answer.getRequestBuilder().build();
        // A call with no arguments goes out as GET, with no body and no sign header.
        assertEquals("GET", sent.method());
        assertNull(sent.header("sign"));
    }

    @Test
    public void callWithJsonReachesCallback() throws Exception {
        Answer<Item> answer = new Answer<Item>() { };
        answer.addBeforeFiler(new DTRequestFilter("j"));
        make(answer);
    }

    @Test
    public void serverErrorAndTransportFailureReachFailurePath() throws Exception {
        Answer<Void> error = new Answer<Void>() { };
        ServiceFactory.get(ItemService.class).fail("out of stock", error);
        error.await();
        // An exception thrown in the remote method arrives as a ResultError with code "500" and
        // the thrown message.
        assertEquals("500", error.error.code);
        assertEquals("out of stock", error.error.msg);

        Answer<String> plain = new Answer<String>() { };
        ServiceFactory.get(GoneService.class).find("x", plain);
        plain.await();
        assertEquals("404", plain.error.code);
        assertTrue(plain.error.msg, plain.error.msg.startsWith("no stand-in for"));

        Answer<Void> unwritable = new Answer<Void>() { };
        ServiceFactory.get(ItemService.class).put(new Object(), unwritable);
        // An argument that cannot be packed fails with MessageException, which reaches caught as
        // the failure rather than as an error.
        assertTrue(unwritable.await().failure instanceof MessageException);

        Answer<String> once = new Answer<String>() { };
        cutAttempts.set(0);
        ServiceFactory.get(CutService.class).once("x", once);
        once.await();
        assertTrue(String.valueOf(once.failure), once.failure instanceof IOException);
        // Without @Retry a dropped connection is tried exactly once.
        assertEquals(1, cutAttempts.get());

        Answer<String> twice = new Answer<String>() { };
        cutAttempts.set(0);
        ServiceFactory.get(CutService.class).twice("x", twice);
        twice.await();
        assertTrue(String.valueOf(twice.failure), twice.failure instanceof IOException);
        // With @Retry the same dropped call is tried twice before the IOException is reported.
        assertEquals(2, cutAttempts.get());
    }

    @Test
    public void requestFiltersSetHeadersOnEveryCall() throws Exception {
        // Runs twice to show the filters act on each call, not only the first.
        for (int call = 0; call < 2; call++) {
            final String[] signSeen = new String[2];
            Answer<Item> answer = new Answer<Item>() { };
            answer.addBeforeFiler(new DTRequestFilter("j"));
            // Before filters run without a sign header, and after filters see it, so signing
            // happens between the two.
            answer.addBeforeFiler(ctx -> signSeen[0] = ctx.getRequestBuilder().build().header("sign"));
            answer.addAfterFiler(ctx -> {
                signSeen[1] = ctx.getRequestBuilder().build().header("sign");
                // A header added in an after filter still reaches the request the answer keeps.
                ctx.getRequestBuilder().header("X-Call", signSeen[1]);
            });
            make(answer);
            Request sent = answer.getRequestBuilder().build();
            assertEquals("j", sent.header("dt"));
            assertNull(signSeen[0]);
            assertNotNull(signSeen[1]);
            assertEquals(signSeen[1], sent.header("X-Call"));
        }
    }
}
