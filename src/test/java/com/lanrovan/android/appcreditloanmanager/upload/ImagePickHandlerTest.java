/*
 * Runs nativeTakePhoto end to end against StubServer and UploadService. The handler opens a
 * SingleChoiceDialog, choose taps an item and returns the intent started for a result, and the
 * test feeds back a result as the gallery would. A cancel answers the page once with code -1. A
 * picked photo is compressed under the size limit and uploaded with the session token, and the
 * page gets the upload's url.
 */
package com.lanrovan.android.appcreditloanmanager.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.android.lanrovan.webview.jsbridge2.JsCallback;
import com.android.wacai.webview.WebView2;
import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.WebViewHost;
import com.android.wacai.webview.jsbridge.handlers.JsHandlerRegistry;
import com.lanrovan.android.loginregistersdk.SessionManager;
import com.lanrovan.android.loginregistersdk.model.TokenResponse;
import com.lanrovan.android.middleware.ex.gallery.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import stubserver.StubServer;
import uploadstub.UploadService;

/**
 * The web bridge's "nativeTakePhoto" action as the app registers it at start: the way is chosen
 * in the dialog, the photo comes back from the gallery, is scaled to the page's size and uploaded
 * with the user's token; the server's answer goes to the page. A cancelled pick answers too.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePickHandlerTest {

    /**
     * Grows by one for each reply; the test counts it to know each pick was answered.
     */
    private final List<String> answers = new ArrayList<>();
    private final JsCallback callback = new JsCallback() {
        @Override public void respond(String data) { answers.add(data); }
        @Override public void fail(String error) { answers.add("fail:" + error); }
        // Both fail forms record only the message.
        @Override public void fail(int code, String error) { answers.add("fail:" + error); }
    };

    @Test
    public void galleryPhotoIsScaledUploadedAndItsUrlAnswered() throws Exception {
        StubServer.start();
        // Storage is mounted, its permissions granted and SessionManager given a token pair, so
        // the pick and upload have storage to use and a token to send.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TokenResponse login = new TokenResponse();
        login.token = "access-token";
        login.refreshToken = "refresh-token";
        SessionManager.getInstance().updateTokens(login);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The proxies answer only getActivity on the host and getHost on the web view; every other
        // method returns null.
        WebViewHost host = (WebViewHost) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{WebViewHost.class}, (p, m, a) -> m.getName().equals("getActivity") ? page : null);
        WebView2 webView = (WebView2) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{WebView2.class}, (p, m, a) -> m.getName().equals("getHost") ? host : null);
        WebViewContext context = new WebViewContext(webView);
        // size 40 is the limit the uploaded JPEG is checked against below (40 * 1024 bytes);
        // uploadUrl points at UploadService.
        JSONObject params = new JSONObject().put("token", "t").put("size", 40)
                .put("uploadUrl", "http://" + UploadService.HOST + "/upload");

        // cancelled in the gallery: the page is answered with the error
        JsHandlerRegistry.getHandler("nativeTakePhoto").handle(context, params, callback);
        // Item 1 of the dialog is expected to start the gallery, whose intent is
        // ACTION_GET_CONTENT.
        Intent pick = choose(page, 1);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(page).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(1, answers.size());
        assertEquals("-1", new JSONObject(answers.get(0)).getString("code"));

        // an 800x600 photo of 180 KB picked: it goes up as a JPEG within 40 KB, and the URL comes back
        File photo = File.createTempFile("photo", ".jpg");
        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        // Noise from a Random seeded with 1 makes the same image on every run and keeps the JPEG
        // large, so the 100 KB check proves the handler has to shrink it.
        Random random = new Random(1);
        for (int x = 0; x < 800; x++) {
            for (int y = 0; y < 600; y++) {
                int v = (x + y) / 6 + random.nextInt(40);
                image.setRGB(x, y, (v << 16) | ((255 - v) << 8) | (x * 255 / 800));
            }
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpg").next();
        ImageWriteParam quality = writer.getDefaultWriteParam();
        quality.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        // A quality of 0.95 keeps the source file well above the upload limit.
        quality.setCompressionQuality(0.95f);
        try (ImageOutputStream out = ImageIO.createImageOutputStream(photo)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(image, null, null), quality);
        }
        assertTrue(photo.length() > 100 * 1024);
        JsHandlerRegistry.getHandler("nativeTakePhoto").handle(context, params, callback);
        pick = choose(page, 1);
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // frames are drawn as the clock moves, which lets the answer through after the layout
        for (int i = 0; i < 3000 && answers.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(20);
        }
        assertEquals(2, answers.size());
        String url = new JSONObject(answers.get(1)).getString("url");
        byte[] uploaded = UploadService.file(url);
        assertTrue(uploaded.length + " bytes", uploaded.length > 0 && uploaded.length <= 40 * 1024);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the uploaded bytes are a JPEG.
        assertEquals(0xFF, uploaded[0] & 0xFF);
        assertEquals(0xD8, uploaded[1] & 0xFF);
        // UploadService recorded the token sent with the upload: the session's access token, not
        // the "t" given in params.
        assertEquals("access-token", UploadService.token(url));
    }

    /** Picks the item in the open SingleChoiceDialog and returns the chooser intent started. */
    private static Intent choose(Activity page, int item) {
        // Idling first lets the dialog show. The popup's list has the id webv_itemList, and
        // clicking the row fires the dialog's item listener, which starts the chooser for a
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.webv_itemList);
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page).getNextStartedActivityForResult().intent;
    }
}
