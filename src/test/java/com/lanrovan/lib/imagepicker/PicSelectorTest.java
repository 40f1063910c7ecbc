/*
 * Robolectric test of PicSelector, the image grid that reads the media store, lets the user tick
 * pictures up to a limit, switch folders and preview, and then returns the chosen paths. A content
 * provider registered under the media-store authority supplies four rows. The test waits for the
 * grid to load, then clicks check boxes by adapter position, because the view holders exist only
 * after layout frames have run.
 */
package com.lanrovan.lib.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanrovan.lib.imagepicker.exhibition.PicExhibition;
import com.lanrovan.lib.imagepicker.selector.PicSelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PicSelectorTest {

    /** The device's media store: three camera photos and one screenshot, newest first. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Projection, selection and sort are ignored. Every query returns these four rows in
            // this order, so grid positions follow row order.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{1, "Camera", "/sdcard/DCIM/Camera/c.jpg"});
            cursor.addRow(new Object[]{2, "Screenshots", "/sdcard/Pictures/Screenshots/s.png"});
            cursor.addRow(new Object[]{1, "Camera", "/sdcard/DCIM/Camera/b.jpg"});
            cursor.addRow(new Object[]{1, "Camera", "/sdcard/DCIM/Camera/a.jpg"});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Moves the main looper clock forward one 16 ms frame per step, so layout and posted work can
     * run.
     */
    private static void frames(int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * The item at that position must already be laid out. Otherwise
     * findViewHolderForAdapterPosition returns null and the click throws a NullPointerException.
     */
    private static void check(RecyclerView grid, int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cb_check_pic_root).performClick();
    }

    /** The grid of the device's images: two picked, a third refused, folder switched, preview, result. */
    @Test
    public void picksUpToTheLimitAndReturnsTheSelection() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts with nothing preselected and a limit of two, which matches the refusal message
        // checked below.
        ImagePicker.startSelector(caller, null, 2, 7);
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        PicSelector screen = Robolectric.buildActivity(PicSelector.class, started).setup().get();
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.rl_content);
        // Loading is asynchronous. The loop waits until the fourth item has a view holder, for
        // about five seconds at most.
        for (int i = 0; i < 500 && grid.findViewHolderForAdapterPosition(3) == null; i++) {
            frames(1);
            Thread.sleep(10);
        }
        // The all-pictures view shows all four rows.
        assertEquals(4, grid.getAdapter().getItemCount());

        // Positions 0 and 2 are c.jpg and b.jpg. The third pick, position 3, would go over the
        // limit of two, so it opens a tip dialog instead of being selected.
        check(grid, 0);
        check(grid, 2);
        check(grid, 3);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        assertEquals(screen.getString(R.string.p_most_select_pic, 2),
                ((TextView) refused.findViewById(R.id.tv_dialog_tip_content)).getText().toString());
        refused.findViewById(R.id.btn_dialog_tip_ok).performClick();
        TextView ok = (TextView) screen.findViewById(R.id.tv_select_ok);
        // The confirm label counts the two accepted picks and not the refused one.
        assertEquals(screen.getString(R.string.p_ok_with_num, 2), ok.getText().toString());

        // the folder list: all pictures, Camera, Screenshots
        screen.findViewById(R.id.tv_select_folder_name).performClick();
        // folderPopup is a private field, read by reflection to reach the popup's list.
        ListPopupWindow folders = ReflectionHelpers.getField(screen, "folderPopup");
        // Three entries: all pictures first, then one for each bucket in the rows.
        assertEquals(3, folders.getListView().getAdapter().getCount());
        // Index 2 is Screenshots. Two frames later, the grid shows that folder's single picture.
        folders.performItemClick(2);
        frames(2);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("Screenshots", ((TextView) screen.findViewById(R.id.tv_select_folder_name)).getText().toString());

        screen.findViewById(R.id.tv_select_pic_preview).performClick();
        assertEquals(PicExhibition.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // The earlier selection survives the folder switch, so confirm returns the two Camera
        // paths, c.jpg then b.jpg.
        ok.performClick();
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(Arrays.asList("/sdcard/DCIM/Camera/c.jpg", "/sdcard/DCIM/Camera/b.jpg"),
                shadow.getResultIntent().getStringArrayListExtra("ExtraSelectPicList"));
    }
}
