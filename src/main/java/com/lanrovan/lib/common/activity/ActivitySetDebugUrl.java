/*
 * Screen for editing the debug URL map at runtime. On creation it inflates the layout, asks
 * SdkManager for the merged URL map, and adds one label-and-editor row per entry to the content
 * container, keeping each editor under its key. The confirm button copies every editor's text back
 * into the map and hands it to DebugUrlStore before closing; cancel closes without writing
 * anything.
 */
package com.lanrovan.lib.common.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrovan.lib.common.R;
import com.lanrovan.lib.common.device.DebugUrlStore;
import com.lanrovan.lib.common.sdk.SdkManager;

import java.util.HashMap;
import java.util.Map;

public class ActivitySetDebugUrl extends Activity implements View.OnClickListener {

    private Map<String, EditText> urlEditors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_set_debug_url);
        //
        // 准备数据
        //
        urlEditors = new HashMap<>();
        buildUrlFields();
    }

    private void buildUrlFields() {
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Screen width in pixels, applied below to both the label and the editor of every row.
        int width = display.getWidth();

        View cancel = findViewById(R.id.cancel);
        View enter = findViewById(R.id.enter);
        cancel.setOnClickListener(this);
        enter.setOnClickListener(this);

        LinearLayout llContent = (LinearLayout) findViewById(R.id.content);

        // Calling getDebugUrls also merges the stored values in and, while debug is enabled,
        // writes the result back to storage.
        Map<String, String> urlMap = SdkManager.getInstance().getDebugUrls();

        for (Map.Entry<String, String> entry : urlMap.entrySet()) {
            LinearLayout llChild = new LinearLayout(this);
            llChild.setOrientation(LinearLayout.VERTICAL);

            // 文字框
            TextView textView = new TextView(this);
            textView.setText(entry.getKey() + ": ");
            textView.setSingleLine();

            // 编辑框
            EditText editText = new EditText(this);
            editText.setText(entry.getValue());
            editText.setSingleLine();

            llChild.addView(textView);
            llChild.addView(editText);

            llContent.addView(llChild);

            // Layout params exist only once a view is added to its parent, so widths and the
            // bottom margin are set after addView. The parent LinearLayout supplies
            // LinearLayout.LayoutParams, which the cast below relies on.
            ViewGroup.LayoutParams etp = editText.getLayoutParams();
            etp.width = width;

            ViewGroup.LayoutParams tp = textView.getLayoutParams();
            tp.width = width;

            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(20);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llChild.getLayoutParams();
            lp.setMargins(0, 0, 0, 50);

            urlEditors.put(entry.getKey(), editText);
        }
    }

    private void saveUrls() {
        // Keys without an editor keep their merged value. Each editor's text then overwrites its
        // key before the whole map replaces the stored one.
        Map<String, String> urlMap = SdkManager.getInstance().getDebugUrls();
        for (Map.Entry<String, EditText> entry : urlEditors.entrySet()) {
            urlMap.put(entry.getKey(), entry.getValue().getText().toString());
        }
        DebugUrlStore.saveUrls(this, urlMap);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            finish();
        } else if (id == R.id.enter) {
            saveUrls();
            finish();
        }
    }

}
