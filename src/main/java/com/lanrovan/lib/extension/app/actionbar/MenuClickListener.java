package com.lanrovan.lib.extension.app.actionbar;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

public class MenuClickListener implements View.OnClickListener {
    private SparseArray<Menu> menus = new SparseArray<Menu>();

    private Context context;

    private ActionBar actionBar;

    private MenuCallback styler;

    public MenuClickListener(ActionBar actionbar, Context context) {
        this.context = context;
        this.actionBar = actionbar;
    }

    @Override
    public void onClick(View v) {
        // The menu comes from the clicked view's tag; a click without a Menu tag or without a
        // callback does nothing.
        Menu menu = (Menu) v.getTag();
        if (menu != null && styler != null) {
            styler.onMenuClick(menu);
        }
    }

    /**
     * Receives the Menu stored on the clicked view.
     */
    public static interface MenuCallback {
        void onMenuClick(Menu menu);
    }

    public static class Menu {
    }
}
