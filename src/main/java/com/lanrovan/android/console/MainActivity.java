/*
 * Shows the registry's item names as a list and, on a tap, looks the tapped name up again and
 * starts the list screen for an InfoRegistry or the text screen for a ConsoleText. names is
 * fetched once in onCreate and serves both as the adapter's data and as the lookup source on
 * click, so list positions match only while that list stays unchanged.
 */
package com.lanrovan.android.console;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanrovan.android.console.info.ConsoleText;
import com.lanrovan.android.console.info.InfoRegistry;
import com.lanrovan.android.console.info.NamedItem;

import java.util.List;

/**
 * The debug console's home, opened from ShakeService's button: lists the registered items; an
 * item opens its list or its text.
 */
public class MainActivity extends ListActivity {

    private List<String> names;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_console_main);
        names = ConsoleRegistry.getInstance().getInfoNames();
        setListAdapter(new ArrayAdapter<>(this, R.layout.console_list_item_1, R.id.tv_name, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // position indexes the same list handed to the adapter in onCreate.
        String name = names.get(position);
        NamedItem info = ConsoleRegistry.getInstance().getInfo(name);
        Intent intent;
        if (info instanceof InfoRegistry) {
            intent = new Intent(this, ConsoleListActivity.class);
        } else if (info instanceof ConsoleText) {
            intent = new Intent(this, ConsoleTextActivity.class);
        } else {
            // Any other item kind, or null when the name is no longer registered, starts nothing,
            // since instanceof is false for null.
            return;
        }
        // The next screen receives the name under the "index" key, not a numeric position.
        intent.putExtra("index", name);
        startActivity(intent);
    }
}
