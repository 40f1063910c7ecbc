/*
 * Checks the debug-URL screen. With debug on and two URLs set on SdkManager, the activity shows
 * one row per URL inside R.id.content. Each row is a label followed by an EditText. Editing a
 * field and clicking R.id.enter closes the activity and saves every row to DebugUrlStore, the
 * edited one and the untouched one alike.
 */
package com.lanrovan.lib.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrovan.lib.common.R;
import com.lanrovan.lib.common.device.DebugUrlStore;
import com.lanrovan.lib.common.sdk.SdkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ActivitySetDebugUrlTest {

    @Test
    public void showsEachDebugUrlAndEnterStoresTheEdits() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> urls = new HashMap<>();
        urls.put("api", "http://api.test.example");
        urls.put("h5", "http://h5.test.example");
        SdkManager.getInstance().setDebugUrls(urls);
        // DebugUrlStore only keeps anything while debug is on.
        SdkManager.getInstance().setDebugEnabled(true);

        ActivitySetDebugUrl activity = Robolectric.buildActivity(ActivitySetDebugUrl.class,
                new Intent(app, ActivitySetDebugUrl.class)).setup().get();
        LinearLayout content = activity.findViewById(R.id.content);
        assertEquals(2, content.getChildCount());
        EditText apiField = null;
        // The rows come from a HashMap, so their order is not fixed and the api row is found by
        // its label's prefix.
        for (int i = 0; i < content.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) content.getChildAt(i);
            if (((TextView) row.getChildAt(0)).getText().toString().startsWith("api")) {
                apiField = (EditText) row.getChildAt(1);
            }
        }
        assertEquals("http://api.test.example", apiField.getText().toString());

        apiField.setText("http://api.staging.example");
        activity.findViewById(R.id.enter).performClick();

        // Clicking enter both saves and closes the screen.
        assertTrue(activity.isFinishing());
        Map<String, String> stored = DebugUrlStore.getUrls(app);
        assertEquals("http://api.staging.example", stored.get("api"));
        assertEquals("http://h5.test.example", stored.get("h5"));
    }
}
