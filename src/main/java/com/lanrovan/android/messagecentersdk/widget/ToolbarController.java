package com.lanrovan.android.messagecentersdk.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrovan.android.messagecentersdk.R;

/**
 * The message centre's title bar: back, and "clear" shown only while the tab has messages to
 * clear.
 */
public class ToolbarController {
    private final View clearButton;

    public ToolbarController(LayoutInflater inflater, ViewGroup container, View.OnClickListener listener) {
        View bar = inflater.inflate(R.layout.mc_lay_new_app_bar, container, false);
        container.addView(bar);
        bar.findViewById(R.id.flBack).setOnClickListener(listener);
        clearButton = bar.findViewById(R.id.flClear);
        clearButton.setOnClickListener(listener);
        show(false);
    }

    public void show(boolean isShow) {
        clearButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
}
