/*
 * A dialog pinned to the bottom of the screen, full width, that lists strings through an
 * ArrayAdapter. The constructor wires the row clicks and the cancel button, setItems replaces the
 * rows, and setOnItemClickListener sets who hears a pick. A tap on a row is first passed to that
 * listener, if one is set, and then dismisses the dialog. Cancel only dismisses.
 */
package com.lanrovan.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanrovan.sdk.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom dialog with a list of choices and a cancel button. Picking an item reports it to the
 * item listener and closes the dialog.
 */
public class ListDialog extends Dialog {

    /**
     * Starts empty; setItems fills it, and that refreshes the ListView it backs.
     */
    private final ArrayAdapter<String> adapter;
    private AdapterView.OnItemClickListener onItemClickListener;

    public ListDialog(Context context) {
        super(context, R.style.UIOSStyleDialog);
        setContentView(R.layout.u_dig_list);
        adapter = new ArrayAdapter<String>(context, R.layout.u_dig_listitem_tempalte, R.id.tvFirstTitle,
                new ArrayList<String>());
        ListView listView = (ListView) findViewById(R.id.content);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Null until setOnItemClickListener is called; a tap still closes the dialog
                // without a listener.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, position, id);
                }
                dismiss();
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Window window = getWindow();
        // Placement, width and animation are applied only when the dialog has a window.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.u_enterExitFromBottomAnim);
        }
    }

    public void setItems(List<String> items) {
        // Clearing first makes each call replace the rows rather than append to them.
        adapter.clear();
        adapter.addAll(items);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
