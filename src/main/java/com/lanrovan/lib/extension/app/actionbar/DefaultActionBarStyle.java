/*
 * Picks the bar style from the theme of the passed Context and falls back to a built-in red style
 * when the theme gives none or a non-positive id; setStyleRes stores it before any apply method
 * runs.
 */
package com.lanrovan.lib.extension.app.actionbar;

import android.content.Context;
import android.content.res.TypedArray;

import com.lanrovan.lib.extension.R;

/**
 * ActionBar默认样式
 */
class DefaultActionBarStyle extends ActionBarStyle {
    public DefaultActionBarStyle(Context context) {
        super(context);
        // Reads the theme of the Context passed in, not the application Context that the
        // superclass keeps.
        TypedArray typedArray = context.obtainStyledAttributes(R.styleable.libe_ationbar);
        int actionbarstyle = typedArray.getResourceId(R.styleable.libe_ationbar_libe_actionbar_style, -1);
        typedArray.recycle();
        if (actionbarstyle <= 0) {
            actionbarstyle = R.style.libe_actionbarstyle_red;
        }
        setStyleRes(actionbarstyle);
    }
}
