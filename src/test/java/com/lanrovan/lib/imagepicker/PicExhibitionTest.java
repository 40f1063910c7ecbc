/*
 * Robolectric tests of the PicExhibition picture pager. Each test starts it the way a caller
 * would, through ImagePicker or the web bridge's browseImage handler, then takes the intent the
 * caller started and builds the activity from it. The tests check the first page shown, which
 * controls each mode shows or hides, and the list of paths returned on confirm or on back.
 */
package com.lanrovan.lib.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.android.wacai.webview.PendingTaskManager;
import com.android.wacai.webview.WebView2;
import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.WebViewHost;
import com.android.wacai.webview.jsbridge.handlers.DefaultActions;
import com.android.wacai.webview.jsbridge.handlers.JsHandlerRegistry;

import com.lanrovan.lib.imagepicker.exhibition.PicExhibition;
import com.lanrovan.lib.imagepicker.selector.PicSelector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PicExhibitionTest {

    /** Opened past the last picture it shows the last one; a selection goes back on confirm. */
    @Test
    public void pagesFromAskedPositionAndReturnsSelection() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> all = new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg", "/sdcard/c.jpg"));
        ImagePicker.startExhibition(caller, all, new ArrayList<String>(), 4, 3, 7);
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;

        ActivityController<PicExhibition> controller = Robolectric.buildActivity(PicExhibition.class, started).setup();
        PicExhibition screen = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.vpContent);
        // The three pictures have indexes 0 to 2. The position asked for lies past them, so the
        // pager starts on the last one.
        assertEquals(2, pager.getCurrentItem());

        CheckBox check = (CheckBox) screen.findViewById(R.id.cb_preview_check_pic);
        // Ticking the check box selects the current picture, c.jpg, so the confirmed list holds
        // only that path.
        check.performClick();
        screen.findViewById(R.id.tv_preview_select_ok).performClick();

        ShadowActivity shadow = shadowOf(screen);
        // Confirming finishes with result code -10001 rather than RESULT_OK, and puts the
        // selection under the ExtraSelectPicList key.
        assertEquals(-10001, shadow.getResultCode());
        assertEquals(Arrays.asList("/sdcard/c.jpg"), shadow.getResultIntent().getStringArrayListExtra("ExtraSelectPicList"));
    }

    /** The web bridge's browseImage opens the page's pictures at the one asked, to view and save. */
    @Test
    public void browseImageShowsThePagePictures() throws Exception {
        // registered as the first page's SessionResetPlugin does
        DefaultActions.registerAll();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        PendingTaskManager tasks = PendingTaskManager.create();
        // A dynamic proxy implements the host interface, answering getActivity with the page and
        // isFinishing with false. Every other method returns null.
        WebViewHost host = (WebViewHost) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{WebViewHost.class},
                (p, m, a) -> m.getName().equals("getActivity") ? page : m.getName().equals("isFinishing") ? false : null);
        // The web-view proxy answers getHost, getContext and getPendingTasks, and returns null for
        // every other method.
        WebView2 webView = (WebView2) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{WebView2.class},
                (p, m, a) -> m.getName().equals("getHost") ? host : m.getName().equals("getContext") ? page
                        : m.getName().equals("getPendingTasks") ? tasks : null);
        // current is a zero-based index: 1 picks the second URL, as the pager's current item below
        // confirms.
        JSONObject params = new JSONObject().put("current", 1)
                .put("urlList", new JSONArray(Arrays.asList("https://img.example/1.jpg", "https://img.example/2.jpg")));
        // The handler is given null as its last argument; the test only looks at the intent it
        // starts.
        JsHandlerRegistry.getHandler("browseImage").handle(new WebViewContext(webView), params, null);

        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(PicExhibition.class.getName(), started.getComponent().getClassName());
        PicExhibition screen = Robolectric.buildActivity(PicExhibition.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.vpContent)).getCurrentItem());
        // When opened from the browser bridge, the screen hides the toolbar and the bottom confirm
        // bar and shows the save button.
        assertEquals(View.GONE, screen.findViewById(R.id.toolBar).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_save).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rl_bottom_view_ok).getVisibility());
    }

    /** In preview mode a picture is deleted, one is added from the selector, and back returns the list. */
    @Test
    public void previewDeletesAndAddsFromSelector() {
        // The config is global, so it is set before the screen starts. Thumbnails show a strip of
        // slots that, after a deletion, also holds an add button.
        ImagePicker.setConfig(ImagePickerConfig.newBuilder().setShowThumb(true).build());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ImagePicker.startExhibitionDefault(caller, new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg")),
                new ArrayList<String>(), 9);
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        PicExhibition screen = Robolectric.buildActivity(PicExhibition.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Delete removes the current picture, the first one, which leaves b.jpg as the only page.
        screen.findViewById(R.id.tv_delete_pic).performClick();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.vpContent)).getAdapter().getCount());
        // the second thumbnail slot is now the add button: the selector is offered the room left
        screen.findViewById(R.id.iv_pic_thumb_2).performClick();
        ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.itemList);
        // Clicks the second entry of the popup opened from the add slot. That entry starts
        // PicSelector for a result.
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        Intent selector = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PicSelector.class.getName(), selector.getComponent().getClassName());
        // The selector's limit travels in ExtraSelectNumMax, here 3, the room left after the
        // deletion.
        assertEquals(3, selector.getIntExtra("ExtraSelectNumMax", 0));
        // Delivers a selector result as if the user picked new.jpg. It is appended after the
        // remaining picture.
        shadowOf(screen).receiveResult(selector, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("ExtraSelectPicList", new ArrayList<>(Arrays.asList("/sdcard/new.jpg"))));

        // In preview mode, back returns RESULT_OK with the edited list, which differs from the
        // -10001 confirm code of the first test.
        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(Arrays.asList("/sdcard/b.jpg", "/sdcard/new.jpg"),
                shadowOf(screen).getResultIntent().getStringArrayListExtra("ExtraSelectPicList"));
    }
}
