package com.lanrovan.android.messagecentersdk.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrovan.android.messagecentersdk.R;

/**
 * The "loading" row under the message list, shown while the next page loads.
 */
public class LoadingFooter {
    private final View view;

    public LoadingFooter(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.mc_lay_loading_indicator, container, false);
        container.addView(view);
        hide();
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    public void hide() {
        view.setVisibility(View.GONE);
    }
}
