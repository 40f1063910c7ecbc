package com.lanrovan.lib.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;

import com.lanrovan.lib.imagepicker.exhibition.PicExhibition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PicExhibitionTest {

    /** Opened past the last picture it shows the last one; a selection goes back on confirm. */
    @Test
    public void pagesFromAskedPositionAndReturnsSelection() {
        // Fresco's SoLoader reads the native library directory, which Robolectric leaves unset.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> all = new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg", "/sdcard/c.jpg"));
        ImagePicker.startExhibition(caller, all, new ArrayList<String>(), 4, 3, 7);
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;

        ActivityController<PicExhibition> controller = Robolectric.buildActivity(PicExhibition.class, started).setup();
        PicExhibition screen = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.vpContent);
        assertEquals(2, pager.getCurrentItem());

        CheckBox check = (CheckBox) screen.findViewById(R.id.cb_preview_check_pic);
        check.performClick();
        screen.findViewById(R.id.tv_preview_select_ok).performClick();

        ShadowActivity shadow = shadowOf(screen);
        assertEquals(-10001, shadow.getResultCode());
        assertEquals(Arrays.asList("/sdcard/c.jpg"), shadow.getResultIntent().getStringArrayListExtra("ExtraSelectPicList"));
    }
}
