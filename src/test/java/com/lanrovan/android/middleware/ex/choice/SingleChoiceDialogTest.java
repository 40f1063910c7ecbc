/*
 * Drives the single-choice popup under Robolectric on a real activity: it shows the dialog,
 * reaches its private popup window by reflection, and checks the title, the row count and that a
 * click on row 1 reaches the caller's listener and closes the popup.
 */
package com.lanrovan.android.middleware.ex.choice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrovan.android.middleware.ex.gallery.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SingleChoiceDialogTest {

    @Test
    public void showsItemsAndReportsThePickedPosition() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One-element array so the anonymous listener can write the position; -1 stays if no click
        // arrives.
        final int[] picked = {-1};
        SingleChoiceDialog dialog = SingleChoiceDialog.create(activity, null,
                new String[]{"camera", "gallery"}, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        picked[0] = which;
                    }
                });
        dialog.show();
        // The popup is a private field, so renaming it breaks this lookup.
        Field f = SingleChoiceDialog.class.getDeclaredField("popup");
        f.setAccessible(true);
        PopupWindow popup = (PopupWindow) f.get(dialog);
        assertTrue(popup.isShowing());

        View content = popup.getContentView();
        assertEquals(activity.getString(R.string.webv_chooseOperate),
                ((TextView) content.findViewById(R.id.webv_title)).getText().toString());
        ListView list = (ListView) content.findViewById(R.id.webv_itemList);
        assertEquals(2, list.getAdapter().getCount());
        // performItemClick needs a row view, built here from the adapter; position and id are both
        // 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        assertEquals(1, picked[0]);
        assertFalse(popup.isShowing());
    }
}
