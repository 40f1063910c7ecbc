/*
 * Reads title bar appearance from a style resource and applies it to the bar's views.
 * applyActionBarStyle turns styleRes into per-part style ids and flags and sizes the bar layout
 * along the way. The other apply methods then use those ids. A field left at -1 means no style, so
 * the matching view keeps the look from its layout.
 */
package com.lanrovan.lib.extension.app.actionbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrovan.lib.common.device.ViewUtils;
import com.lanrovan.lib.extension.R;
import com.lanrovan.lib.extension.cache.DensityUtils;

/**
 * 标题栏样式，参考 {@link com.lanrovan.lib.extension.R.styleable#libe_ationbar}
 */
class ActionBarStyle {
    /**
     * Style resource read by applyActionBarStyle; -1 or 0 means none, and then every other field
     * keeps its default.
     */
    private int styleRes;

    /**
     * Resource ids default to -1, the same fallback that getResourceId is given when an attribute
     * is missing.
     */
    private int leftTabStyle = -1;

    private int rightTabStyle = -1;

    private int leftStyle = -1;

    private int centerTitleStyle = -1;

    private int hintTitleStyle = -1;

    private int menuStyle = -1;

    private int underlineBackground = -1;

    /**
     * The underline shows unless a style sets this to false.
     */
    private boolean showUnderline = true;

    private Context context;

    public ActionBarStyle(Context context) {
        styleRes = -1;
        // Keeps the application Context rather than the one passed in, so no Activity is held;
        // this Context is used for setTextAppearance and for attribute reads.
        this.context = context.getApplicationContext();
    }

    public void setStyleRes(int styleId) {
        this.styleRes = styleId;
    }

    public void applyLeftStyle(TextView view) {
        // Tests > 0 where the other methods test != -1, so an id of 0 is also skipped here.
        if (leftStyle > 0) {
            view.setTextAppearance(context, leftStyle);
            // Reads a background and an optional left drawable from the same style; the background
            // is set even when null, which clears the view's existing one.
            TypedArray typedArray = context.obtainStyledAttributes(leftStyle, R.styleable.libe_itemstyle);
            Drawable drawable = typedArray.getDrawable(R.styleable.libe_itemstyle_libe_background);
            view.setBackgroundDrawable(drawable);
            drawable = typedArray.getDrawable(R.styleable.libe_itemstyle_libe_drawable);
            if (drawable != null) {
                view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
            // Recycled once both drawables are read; the array must not be used after this.
            typedArray.recycle();
        }
    }

    public void applyCenterTitleStyle(TextView view) {
        if (centerTitleStyle != -1) {
            view.setTextAppearance(context, centerTitleStyle);
        }
    }

    public void applyUnderline(View view) {
        if (underlineBackground != -1) {
            view.setBackgroundResource(underlineBackground);
        }
        // Hiding does not depend on underlineBackground, which is still set first.
        if (!showUnderline) {
            ViewUtils.hide(view);
        }
    }

    /**
     * Must run before the other apply methods, which read the fields filled here;
     * ActionBar.applyStyles keeps that order.
     */
    public void applyActionBarStyle(ActionBar actionbar, ViewGroup mActionLayout) {
        // Without a valid style id nothing is read, so the fields stay at their defaults and the
        // layout height stays as inflated.
        if (styleRes > 0) {
            TypedArray typedArray = context.obtainStyledAttributes(styleRes, R.styleable.libe_ationbar);
            // Falls back to 54dp converted by DensityUtils when the style gives no height, so any
            // style that exists sets a height.
            int height = typedArray.getDimensionPixelSize(R.styleable.libe_ationbar_libe_actionbar_height, DensityUtils.dpToPx(context, 54.0F));
            // 0 when absent, which setTitleSize ignores.
            int titleSize = typedArray.getDimensionPixelSize(R.styleable.libe_ationbar_centertitle_size_withhint, 0);
            actionbar.setTitleSize(titleSize);
            // A style height of 0 or less leaves the layout alone.
            if (height > 0) {
                // A view inflated without a parent has no layout params, so new full-width params
                // are built; otherwise only the height is changed in place.
                if (mActionLayout.getLayoutParams() == null) {
                    mActionLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                } else {
                    mActionLayout.getLayoutParams().height = height;
                }
            }
            leftStyle = typedArray.getResourceId(R.styleable.libe_ationbar_libe_actionbar_leftstyle, -1);
            centerTitleStyle = typedArray.getResourceId(R.styleable.libe_ationbar_libe_actionbar_centertitle_style, -1);
            hintTitleStyle = typedArray.getResourceId(R.styleable.libe_ationbar_libe_actionbar_hinttitle_style, -1);
            menuStyle = typedArray.getResourceId(R.styleable.libe_ationbar_libe_actionbar_menustyle, -1);
            underlineBackground = typedArray.getResourceId(R.styleable.libe_ationbar_libe_actionbar_underline_background, -1);
            // A missing attribute keeps the underline shown.
            showUnderline = typedArray.getBoolean(R.styleable.libe_ationbar_libe_actionbar_show_underline, true);
            int tabStyleRes = typedArray.getResourceId(R.styleable.libe_ationbar_libe_actionbar_tabstyle, -1);
            typedArray.recycle();

            // Tab styles sit one level down: the bar style names a tab style, whose own attributes
            // give the left and right tab ids.
            if (tabStyleRes != -1) {
                typedArray = context.obtainStyledAttributes(tabStyleRes, R.styleable.libe_tabhost);
                leftTabStyle = typedArray.getResourceId(R.styleable.libe_tabhost_libe_lefttab_style, -1);
                rightTabStyle = typedArray.getResourceId(R.styleable.libe_tabhost_libe_righttab_style, -1);
                typedArray.recycle();
            }
        }
    }
}
