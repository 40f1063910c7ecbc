/*
 * Shows a full-screen popup that lists string items, reports the tapped index through a
 * DialogInterface.OnClickListener, and then closes. The static helpers load the title and items
 * from resources, then build and show an instance and keep it in the static instance field. The
 * constructor builds the whole view and the PopupWindow. show attaches it, centered, to the decor
 * view of the activity, so the context must be an Activity. The back key, a tap on the root view,
 * the cancel icon and an item choice all lead to dismiss.
 */
package com.lanrovan.lib.imagepicker.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrovan.lib.imagepicker.R;
import com.lanrovan.lib.imagepicker.a.SingleChoiceAdapter;

public class ChoiceDialog implements DialogInterface {

    private Context context;
    /**
     * Holds only the most recently shown dialog until it is dismissed. Showing a new one replaces the reference without
     * dismissing the old one.
     */
    private static ChoiceDialog instance;
    private PopupWindow popupWindow;
    private DialogInterface.OnClickListener listener;

    public static void showList(Context context, int arrayRes,
                                DialogInterface.OnClickListener listener) {
        // -1 for the title and the selected item means no title resource and no preselected row.
        showListWithTitle(context, -1, arrayRes, -1, listener);
    }

    public static void showListWithTitle(Context context, int titleRes,
                                         int arrayRes, int selectedItem,
                                         DialogInterface.OnClickListener listener) {
        String title = null;
        // Only positive resource ids are resolved. With -1 the title stays null, and the
        // constructor then shows p_choose_operate.
        if (titleRes > 0) {
            title = context.getString(titleRes);
        }
        String[] items = context.getResources().getStringArray(arrayRes);
        showDialog(context, title, items, selectedItem, listener);
    }

    public static void showDialog(Context context, CharSequence title,
                                  String[] items, int selectedItem,
                                  DialogInterface.OnClickListener listener) {
        instance = new ChoiceDialog(context, title, items, selectedItem,
                listener);
        instance.show();
    }

    public ChoiceDialog(Context context, CharSequence title, String[] items,
                        int selectItem, DialogInterface.OnClickListener listener) {
        super();
        this.context = context;
        this.listener = listener;

        final LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.p_dialog_choose_list, null);

        // Both focus flags are needed for the root view to receive key events. Without them the
        // back-key listener below would never fire.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView tvTitle = (TextView) view.findViewById(R.id.title);
        // A null or empty title falls back to the default p_choose_operate text.
        if (title != null && title.length() > 0) {
            tvTitle.setText(title);
        } else {
            tvTitle.setText(R.string.p_choose_operate);
        }

        view.findViewById(R.id.iv_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ListView list = (ListView) view.findViewById(R.id.itemList);
        SingleChoiceAdapter itemAdapter = new SingleChoiceAdapter(context,
                R.layout.p_item_dialog_choose_list, items, selectItem);
        list.setAdapter(itemAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i,
                                    long l) {
                // A null listener is allowed; the dialog still closes. A listener receives this
                // dialog and the tapped row index.
                if (ChoiceDialog.this.listener != null) {
                    ChoiceDialog.this.listener.onClick(ChoiceDialog.this, i);
                }
                dismiss();
            }
        });
        popupWindow = new PopupWindow(view,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        // A focusable popup lets its content take key input, which is how the back key reaches the
        // view's key listener.
        popupWindow.setFocusable(true);
    }

    public void show() {
        // The cast requires an Activity context. If the window has no decor view yet, show returns
        // without displaying anything.
        View view = ((Activity) context).getWindow().peekDecorView();
        if (view == null) {
            return;
        }
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    @Override
    public void cancel() {
        dismiss();
    }

    @Override
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // The identity check stops an older, replaced dialog from clearing the reference to a
        // newer one when it is dismissed.
        if (instance == this) {
            instance = null;
        }
    }
}
