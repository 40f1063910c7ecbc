/*
 * Robolectric tests of the Volley request builders and the two shared queues, run against a stub
 * HTTP server started before each test. Both listeners add their response or WacError to one list.
 * awaitResult runs the main looper until the first entry appears and removes it, so each request
 * is checked before the next is sent. The cases cover JSON bodies and business errors, token
 * refresh through a link, query strings, mapping of HTTP errors, multipart upload progress,
 * resumable download, and the default queue refusing download requests.
 */
package com.lanrovan.lib.volleytools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.lanrovan.lib.link.LinkProcessor;
import com.lanrovan.lib.link.LinkRouter;
import com.lanrovan.lib.link.result.ObservableResult;
import com.lanrovan.lib.link.result.Outcome;
import com.lanrovan.lib.volleytools.builder.DownloadRequestBuilder;
import com.lanrovan.lib.volleytools.builder.MultiPartRequestBuilder;
import com.lanrovan.lib.volleytools.toolbox.ProgressListener;
import com.lanrovan.lib.wacvolley.builder.JsonObjectRequestBuilder;
import com.lanrovan.lib.wacvolley.builder.UrlQueryRequestBuilder;
import com.lanrovan.lib.wacvolley.toolbox.ResponseParser;
import com.lanrovan.lib.wacvolley.toolbox.WacError;
import com.lanrovan.lib.wacvolley.toolbox.WacErrorListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VolleyToolsTest {

    /**
     * Host answered by the stub server; the path selects the stub's behaviour.
     */
    private static final String BASE = "http://volley.stub.example";

    /**
     * Responses and errors in arrival order; both listeners write here.
     */
    private final List<Object> results = new ArrayList<>();
    private Application app;

    private final Response.Listener<Object> onResult = new Response.Listener<Object>() {
        @Override
        public void onResponse(Object response) {
            results.add(response);
        }
    };

    private final WacErrorListener onError = new WacErrorListener() {
        @Override
        public void onErrorResponse(WacError error) {
            results.add(error);
        }
    };

    @Before
    public void setUp() {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** Responses are delivered on the main looper. */
    private Object awaitResult() throws InterruptedException {
        // Up to 1000 passes, each advancing 16 ms of looper time and sleeping 10 ms of real time,
        // because the network work runs on other threads.
        for (int i = 0; i < 1000 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(10);
        }
        if (results.isEmpty()) {
            fail("no response");
        }
        // Removing the entry makes the next awaitResult wait for a new result.
        return results.remove(0);
    }

    @SuppressWarnings("unchecked")
    private <T> Response.Listener<T> listener() {
        // The double cast lets the one Object listener serve a request of any response type;
        // callers cast the stored result back.
        return (Response.Listener<T>) (Response.Listener<?>) onResult;
    }

    @Test
    public void jsonObjectRequestAnswersDataOrBusinessError() throws Exception {
        VolleyTools.getDefaultRequestQueue().add(new JsonObjectRequestBuilder<String>()
                .setHttpPath(BASE + "/json")
                .setJsonObjectParams(new JSONObject().put("name", "loan"))
                .setResponseListener(this.<String>listener())
                .setErrorListener(onError)
                .build());
        // The stub echoes the JSON body under 'echo'.
        assertEquals("loan", new JSONObject((String) awaitResult()).getJSONObject("echo").getString("name"));

        // A 'code' field makes the stub answer with a business error. It reaches onError as a
        // WacError carrying that code and a message, and no response listener is set.
        VolleyTools.getDefaultRequestQueue().add(new JsonObjectRequestBuilder<String>()
                .setHttpPath(BASE + "/json")
                .setJsonObjectParams(new JSONObject().put("code", 4008))
                .setErrorListener(onError)
                .build());
        WacError error = (WacError) awaitResult();
        assertEquals(4008, error.getErrCode());
        assertEquals("business error 4008", error.getErrMsg());
    }

    @Test
    public void expiredTokenIsRefreshedThroughItsLinkAndTheRequestSentAgain() throws Exception {
        // a token ends in its expiry time; the refresh puts a fresh one in the request's headers
        final Map<String, String> headers = new HashMap<>();
        // The token text ends in an expiry time in milliseconds. A time one second in the past
        // makes the token expired before the request goes out.
        headers.put("X-Access-Token", "at-" + (System.currentTimeMillis() - 1000));
        final String fresh = "at-" + (System.currentTimeMillis() + 3600000);
        final List<String> refreshes = new ArrayList<>();
        LinkRouter.register(new LinkProcessor() {
            @Override
            public Outcome handle(Context context, String url, Object args) {
                refreshes.add(url);
                headers.put("X-Access-Token", fresh);
                return new ObservableResult(Observable.empty());
            }
        }, "refreshToken", "get");
        VolleyTools.getDefaultRequestQueue().add(new JsonObjectRequestBuilder<String>()
                .setHttpPath(BASE + "/token")
                .setHeaders(headers)
                .setResponseListener(this.<String>listener())
                .setErrorListener(onError)
                .build());
        // The stub answers with the token it received, so getting the fresh value shows that the
        // resent request carried the refreshed header. Exactly one refresh ran.
        assertEquals(fresh, awaitResult());
        assertEquals(1, refreshes.size());
    }

    @Test
    public void stringRequestWithQueryParams() throws Exception {
        Map<String, String> query = new LinkedHashMap<>();
        // LinkedHashMap keeps insertion order, so the expected query string is fixed, with the
        // space encoded as '+'.
        query.put("q", "a b");
        query.put("page", "2");
        VolleyTools.getDefaultRequestQueue().add(new UrlQueryRequestBuilder<String>()
                .setHttpPath(BASE + "/text")
                .setQueryParams(query)
                .setParser(new ResponseParser<String>() {
                    @Override
                    public Response<String> parse(NetworkResponse response) {
                        // Turns the raw bytes into a string; the stub echoes the query string it
                        // received.
                        return Response.success(new String(response.data), null);
                    }
                })
                .setResponseListener(this.<String>listener())
                .build());
        assertEquals("q=a+b&page=2", awaitResult());
    }

    @Test
    public void serverErrorsAndMaintenanceReachTheWacErrorListener() throws Exception {
        VolleyTools.getDefaultRequestQueue().add(new JsonObjectRequestBuilder<String>()
                .setHttpPath(BASE + "/status/500")
                .setErrorListener(onError)
                .build());
        // A 500 becomes a WacError with code 500 and the library's wac_service_error message.
        WacError error = (WacError) awaitResult();
        assertEquals(500, error.getErrCode());
        assertEquals(app.getString(com.lanrovan.lib.extension.R.string.wac_service_error), error.getMessage());

        VolleyTools.getDefaultRequestQueue().add(new JsonObjectRequestBuilder<String>()
                .setHttpPath(BASE + "/maintenance")
                .setErrorListener(onError)
                .build());
        error = (WacError) awaitResult();
        // The maintenance answer becomes code 503, and errMsg holds the message the server sent.
        assertEquals(503, error.getErrCode());
        assertEquals("back at 10:00", error.getErrMsg());
    }

    @Test
    public void multipartUploadReportsProgress() throws Exception {
        File file = new File(app.getCacheDir(), "photo.jpg");
        // A 3000-byte file of zeros gives the body a file part of known size.
        Files.write(file.toPath(), new byte[3000]);
        final List<long[]> progress = new ArrayList<>();
        Request<String> request = new MultiPartRequestBuilder<String>()
                .setUrl(BASE + "/upload")
                .setMethod(Request.Method.POST)
                .addPart("name", "avatar")
                .addPart("file", file, "image/jpeg", "a.jpg")
                .setParser(new ResponseParser<String>() {
                    @Override
                    public Response<String> parse(NetworkResponse response) {
                        return Response.success(new String(response.data), null);
                    }
                })
                .setProgressListener(new ProgressListener<String>() {
                    @Override
                    public void onProgress(Request<String> request, long total, long current) {
                        progress.add(new long[]{total, current});
                    }
                })
                .setResponseListener(this.<String>listener())
                .setErrorListener(onError)
                .build();
        // Multipart requests go on the heavy-traffic queue; the last test shows the default queue
        // refusing download requests.
        VolleyTools.getHeavyTrafficQueue().add(request);

        // The stub answers with three lines: body length, content type, then the raw body. A limit
        // of 3 keeps any newlines inside the body in the third part.
        String[] answer = ((String) awaitResult()).split("\n", 3);
        long[] last = progress.get(progress.size() - 1);
        // The last progress call has current equal to total, and that total equals the body length
        // the server reports.
        assertEquals(last[0], last[1]);
        assertEquals(String.valueOf(last[0]), answer[0]);
        assertTrue(answer[1].startsWith("multipart/form-data; boundary="));
        assertTrue(answer[2].contains("name=\"name\"") && answer[2].contains("avatar")
                && answer[2].contains("filename=\"a.jpg\""));
    }

    @Test
    public void downloadWritesTheTargetFileAndResumes() throws Exception {
        File target = new File(app.getCacheDir(), "download.bin");
        // The first 1000 bytes already on disk follow the pattern byte i = (byte) i, the same
        // pattern the finished file must continue.
        byte[] first = new byte[1000];
        for (int i = 0; i < first.length; i++) {
            first[i] = (byte) i;
        }
        try (FileOutputStream out = new FileOutputStream(target)) {
            out.write(first);
        }
        final List<Long> progress = new ArrayList<>();
        VolleyTools.getHeavyTrafficQueue().add(new DownloadRequestBuilder()
                .setUrl(BASE + "/download")
                .setTarget(target.getPath())
                .setResume(true)
                .setProgressListener(new ProgressListener<String>() {
                    @Override
                    public void onProgress(Request<String> request, long total, long current) {
                        progress.add(current);
                    }
                })
                .setResponseListener(this.<String>listener())
                .setErrorListener(onError)
                .build());

        // A finished download answers with the target path.
        assertEquals(target.getPath(), awaitResult());
        byte[] expected = new byte[4096];
        for (int i = 0; i < expected.length; i++) {
            expected[i] = (byte) i;
        }
        // With resume set, the final file is exactly the 4096-byte pattern, with no repeat of the
        // 1000 bytes that were already there.
        assertArrayEquals(expected, Files.readAllBytes(target.toPath()));
        // The last progress value is the full length, 4096, which counts the bytes that were
        // present before the download.
        assertEquals(Long.valueOf(4096), progress.get(progress.size() - 1));
    }

    /**
     * Adding a download request to the default queue throws; such requests go through
     * getHeavyTrafficQueue.
     */
    @Test(expected = RuntimeException.class)
    public void theDefaultQueueRefusesHeavyTraffic() {
        VolleyTools.getDefaultRequestQueue().add(new DownloadRequestBuilder()
                .setUrl(BASE + "/download").setTarget("x").build());
    }
}
