package com.baoyz.swipemenulistview;

import android.content.Context;

/** Stand-in for SwipeMenuListView's SwipeMenuItem (the library is not served): one button of a row's menu. */
public class SwipeMenuItem {
    final Context context;
    int background;
    int title;
    int titleSize = 14;
    int titleColor = 0xFFFFFFFF;
    int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(int resId) {
        background = resId;
    }

    public void setTitle(int resId) {
        title = resId;
    }

    public void setTitleSize(int sp) {
        titleSize = sp;
    }

    public void setTitleColor(int color) {
        titleColor = color;
    }

    public void setWidth(int px) {
        width = px;
    }
}
