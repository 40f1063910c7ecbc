/*
 * Builds a title bar around a caller's content. The constructor sets up the style, and
 * inflateContent inflates the bar layout, finds its views, applies the style and then inflates the
 * caller's layout into the content area. getRootView returns the combined view and is null before
 * inflateContent runs. The back view calls KeyboardUtils.hideKeyboard and then onBackPressed on
 * the Activity.
 */
package com.lanrovan.lib.extension.app.actionbar;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrovan.lib.common.device.KeyboardUtils;
import com.lanrovan.lib.extension.R;

/**
 * 标题栏
 */
public class ActionBar {

    private Context context;

    private ActionBarDecorator decorator;

    private ActionBarStyle styler;

    private ViewGroup actionLayout;

    private ViewGroup contentLayout;

    private TextView backView;

    private TextView titleView;

    private View underLine;

    private ViewGroup titleContainer;

    private MenuClickListener menuClickListener;

    /**
     * Package-private; set each time inflateContent runs, so a second call replaces the previous
     * bar.
     */
    ViewGroup rootView;

    /**
     * 标题字体大小
     */
    private float titleSize;

    public ActionBar(Context context) {
        this.context = context;
        decorator = new ActionBarDecorator(this, context);
        menuClickListener = new MenuClickListener(this, context);
        styler = new DefaultActionBarStyle(context);
    }

    public void inflateContent(int layoutResID) {
        inflateActionBar();
        // attachToRoot true adds the caller's layout as a child of contentLayout, so the root view
        // already holds it.
        LayoutInflater.from(context).inflate(layoutResID, contentLayout, true);
    }

    public View getRootView() {
        return rootView;
    }

    private View inflateActionBar() {
        // Inflated with no parent, so the root has no layout params; applyActionBarStyle handles
        // that null case.
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.libe_action_bar, null);
        actionLayout = (ViewGroup) rootView.findViewById(R.id.libe_actionLayout);
        contentLayout = (ViewGroup) rootView.findViewById(R.id.libe_contentLayout);
        backView = (TextView) rootView.findViewById(R.id.libe_tvActionBack);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context can go back; with any other Context the click does
                // nothing.
                if (context instanceof Activity) {
                    KeyboardUtils.hideKeyboard((Activity) context);
                    ((Activity) context).onBackPressed();
                }
            }
        });
        titleView = (TextView) rootView.findViewById(R.id.libe_tvCenterTitle);
        titleContainer = (ViewGroup) rootView.findViewById(R.id.libe_title_container);
        underLine = rootView.findViewById(R.id.libe_vActionUnderLine);

        // Styling needs the views found above, so it must stay after the lookups.
        applyStyles();

        return rootView;
    }

    private void applyStyles() {
        styler.applyActionBarStyle(this, actionLayout);
        styler.applyCenterTitleStyle(titleView);
        styler.applyLeftStyle(backView);
        styler.applyUnderline(underLine);
    }

    /**
     * Zero or negative sizes are ignored and the previous value is kept; the style passes 0 when
     * its attribute is absent.
     */
    void setTitleSize(int size) {
        if (size > 0) {
            titleSize = size;
        }
    }
}
