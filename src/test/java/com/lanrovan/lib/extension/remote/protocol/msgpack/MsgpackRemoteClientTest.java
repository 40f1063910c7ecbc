/*
 * Robolectric tests of MsgpackRemoteClient, calling its request method through a small subclass
 * against a stub host whose path decides the answer. Every value, error and completion from a
 * subscription goes into one events list, and the helper runs the main looper until something
 * arrives. One test checks a msgpack round trip. The other checks that a 409 goes through the
 * token updater and ends in a toast, and that a 500 error carries the server-error string as its
 * message.
 */
package com.lanrovan.lib.extension.remote.protocol.msgpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.lanrovan.android.monitorsdk.MonitorHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

@RunWith(RobolectricTestRunner.class)
public class MsgpackRemoteClientTest {

    /**
     * Makes request callable for ResponseStatus bodies, appending the given path to the stub's
     * base URL.
     */
    static class StatusClient extends MsgpackRemoteClient {
        Observable<ResponseStatus> send(ResponseStatus status, String path) {
            return request(status, "http://volley.stub.example" + path, ResponseStatus.class);
        }
    }

    private final List<Object> events = new ArrayList<>();
    @Before
    public void setUp() {
        // the app's start set SdkManager up with its RefreshTokenHandler
        MonitorHarness.prepare();
    }

    private void subscribe(Observable<ResponseStatus> observable) throws InterruptedException {
        observable.subscribe(new Subscriber<ResponseStatus>() {
            @Override public void onCompleted() { events.add("completed"); }
            @Override public void onError(Throwable e) { events.add(e); }
            @Override public void onNext(ResponseStatus status) { events.add(status); }
        });
        // Stops as soon as any event is recorded, after at most 1000 passes of about 10 ms each.
        // The final idle then runs what is still queued, such as onCompleted after onNext.
        for (int i = 0; i < 1000 && !events.contains("completed") && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void postsAMsgpackBodyAndDecodesTheAnswer() throws Exception {
        subscribe(new StatusClient().send(new ResponseStatus(7, "ping"), "/msgpack"));
        ResponseStatus answer = (ResponseStatus) events.get(0);
        // The stub answers 7/'ping' with 8/'echo ping', which shows the body was encoded, sent and
        // decoded.
        assertEquals(8, answer.responseCode);
        assertEquals("echo ping", answer.responseInfo);
        assertEquals("completed", events.get(1));
    }

    @Test
    public void tokenFailuresGoToTheUpdaterAndOtherErrorsAreMapped() throws Exception {
        // Signing in gives the updater a token to refresh when the 409 arrives.
        MonitorHarness.signIn(42, "token-42");
        subscribe(new StatusClient().send(new ResponseStatus(1, "x"), "/status/409"));
        // the app's RefreshTokenHandler refreshes the token; the refresh fails and the user is told
        for (int i = 0; i < 400 && !ShadowToast.showedToast("登录已过期，请重新登录"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(ShadowToast.showedToast("登录已过期，请重新登录"));
        // Even while the refresh runs, the subscriber receives the original failure as a
        // VolleyError.
        assertTrue(events.get(0) instanceof VolleyError);

        events.clear();
        subscribe(new StatusClient().send(new ResponseStatus(1, "x"), "/status/500"));
        // For a 500, the error's message is the library's server_error_response string.
        assertEquals(RuntimeEnvironment.getApplication().getString(com.lanrovan.lib.extension.R.string.server_error_response),
                ((VolleyError) events.get(0)).getMessage());
    }
}
