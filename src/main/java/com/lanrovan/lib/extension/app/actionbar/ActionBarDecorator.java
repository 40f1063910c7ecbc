package com.lanrovan.lib.extension.app.actionbar;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏装饰模型
 */
public class ActionBarDecorator {
    private List<Object> items = new ArrayList<Object>();

    private Context context;

    private ActionBar actionBar;

    /**
     * Bound to one ActionBar, which creates it in its own constructor.
     */
    public ActionBarDecorator(ActionBar actionbar, Context context) {
        this.context = context;
        this.actionBar = actionbar;
    }
}
