/*
 * Shows one level of the console's item tree as a list and drills down on tap. The "index" extra
 * is a path of item names joined by underscores, which ConsoleRegistry.getInfo walks to find the
 * InfoRegistry to show. Tapping a row appends "_" and the row name, then opens another list or a
 * ConsoleTextActivity depending on the type found. The adapter is filled once before it is
 * attached and never notifies observers.
 */
package com.lanrovan.android.console;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrovan.android.console.info.ConsoleText;
import com.lanrovan.android.console.info.InfoRegistry;
import com.lanrovan.android.console.info.NamedItem;

import java.util.ArrayList;
import java.util.List;

public class ConsoleListActivity extends ListActivity {

    ConsoleListAdapter adapter;

    InfoRegistry listInfo;
    /**
     * Path that resolved listInfo, kept so that child paths can be built from it.
     */
    String indexPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_console_list);

        Intent intent = getIntent();
        // getExtras is used directly, so the activity must be started with the "index" extra.
        indexPath = intent.getExtras().getString("index");
        listInfo = (InfoRegistry) ConsoleRegistry.getInstance().getInfo(indexPath);
        // An unknown path ends the activity before any view is bound.
        if (listInfo == null) {
            Log.e(ConsoleListActivity.class.getSimpleName(), "ListInfo is null");
            finish();
            return;
        }

        TextView tv = (TextView) findViewById(R.id.title);
        tv.setText(listInfo.name);
        adapter = new ConsoleListAdapter(this);
        // Items are set before setListAdapter; this matters because the adapter ignores data-set
        // observers, so later changes would not reach the list.
        adapter.setItems(listInfo.listNames());
        setListAdapter(adapter);

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        String itemName = adapter.getItemName(position);

        // The row text is also the child's name, so it is looked up again in the same registry.
        NamedItem info = listInfo.findInfo(itemName);

        Log.d("TAG", "onListItemClick: " + itemName);

        if (info instanceof InfoRegistry) {
            Intent intent = new Intent(this, ConsoleListActivity.class);
            // For path "net" and row "dns" the child path is "net_dns", which getInfo resolves one
            // level at a time.
            intent.putExtra("index", indexPath + "_" + itemName);
            this.startActivity(intent);
        } else if (info instanceof ConsoleText) {
            Intent intent = new Intent(this, ConsoleTextActivity.class);
            intent.putExtra("index", indexPath + "_" + itemName);
            this.startActivity(intent);
        } else {
            Log.e("TAG", "未知数据类型: " + info.getClass().getName());
        }

    }

    /**
     * Minimal ListAdapter over a list of names: every row is enabled, a row's id is its position,
     * and setItems replaces the whole list.
     */
    private class ConsoleListAdapter implements ListAdapter {

        final List<String> items = new ArrayList<>();

        final LayoutInflater inflater;

        ConsoleListAdapter(Context context) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setItems(List<String> optList) {
            items.clear();
            items.addAll(optList);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        /**
         * Observers are not kept, so the list is never told of changes.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemName(position);
        }

        public String getItemName(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Inflates a row only when no recycled view is given, then always rebinds the name so
            // reused rows show the right text.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.console_list_item_2, parent, false);
                view = convertView;
            } else {
                view = convertView;
            }
            TextView tv = (TextView) view.findViewById(R.id.tv_name);
            tv.setText(getItemName(position));

            return view;
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return items.isEmpty();
        }
    }
}
