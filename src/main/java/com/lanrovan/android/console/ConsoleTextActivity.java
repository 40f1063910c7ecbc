/*
 * Shows one ConsoleText item found by its underscore path, with its name as the title, optional
 * extra text, and content pretty-printed when it parses as JSON.
 */
package com.lanrovan.android.console;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lanrovan.android.console.info.ConsoleText;

public class ConsoleTextActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_console_text);
        Intent intent = getIntent();
        String indexPath = intent.getExtras().getString("index");
        ConsoleText infoBean = (ConsoleText) ConsoleRegistry.getInstance().getInfo(indexPath);
        // Nothing is shown for a missing item or empty content; the activity just closes.
        if (infoBean == null || TextUtils.isEmpty(infoBean.getContent())) {
            finish();
            return;
        }

        TextView tv = (TextView) findViewById(R.id.title);
        tv.setText(infoBean.name);
        String jsonText;

        // Content that fails to parse is shown as-is rather than ending the activity.
        try {
            jsonText = formatJson(infoBean.getContent());
        } catch (Exception e) {
            jsonText = infoBean.getContent();
        }

        TextView tvExtend = (TextView) findViewById(R.id.tv_extend);

        // The extra text view is hidden entirely when there is nothing to show, so it takes no
        // space.
        if(TextUtils.isEmpty(infoBean.getExtend())){
            tvExtend.setVisibility(View.GONE);
        }else {
            tvExtend.setText(infoBean.getExtend());
        }

        TextView codeView = (TextView) findViewById(R.id.codeView);

        codeView.setText(jsonText);

    }

    /**
     * Parses the text into a Gson tree and writes it back with indentation; parse errors propagate
     * to the caller.
     */
    public static String formatJson(String jsonStr) throws Exception {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        JsonParser jp = new JsonParser();
        JsonElement je = jp.parse(jsonStr);
        return gson.toJson(je);
    }

}
