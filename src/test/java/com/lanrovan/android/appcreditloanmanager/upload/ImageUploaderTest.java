package com.lanrovan.android.appcreditloanmanager.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lanrovan.lib.common.sdk.TestHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import uploadstub.UploadService;

@RunWith(RobolectricTestRunner.class)
public class ImageUploaderTest {

    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        TestHost.init(app).loggedIn = true;
    }

    private Object await() throws InterruptedException {
        for (int i = 0; i < 1000 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return results.isEmpty() ? null : results.get(0);
    }

    /** The photo goes up as a JPEG part with the app's keys, and the server's URL comes back. */
    @Test
    public void uploadsPhotoAndAnswersUrl() throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 13, 10, (byte) 0xFF, (byte) 0xD9};
        Files.write(photo.toPath(), bytes);
        ImageUploader uploader = new ImageUploader();
        uploader.setListener(new ImageUploader.UploadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(byte[] data) {
                results.add(new String(data));
            }

            @Override
            public void onError(Exception volleyError) {
                results.add(volleyError);
            }
        });
        uploader.upload(new ImageUploader.UploadParams("t", 200, 1, 8, "",
                "http://" + UploadService.HOST + "/upload"), photo.getAbsolutePath());

        Object result = await();
        assertTrue(String.valueOf(result), result instanceof String);
        String url = new JSONObject((String) result).getString("url");
        assertArrayEquals(bytes, UploadService.file(url));
        assertEquals("access-token", UploadService.token(url));
    }
}
