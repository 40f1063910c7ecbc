package com.lanrovan.android.appcreditloanmanager.sdk.statusbar;

import android.content.Context;
import android.view.View;

/**
 * A view exactly as tall as the system status bar, which StatusBarTinter colours.
 */
class StatusBarView extends View {

    StatusBarView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            height = getResources().getDimensionPixelSize(id);
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }
}
