/*
 * An ImageView that tints each drawable it is given with maskColor, whether the drawable is set
 * directly or by resource id. setMaskColor changes the color and retints the current drawable.
 * maskColor starts at 0, so images set before setMaskColor get tint color 0.
 */
package com.android.lanrovan.webview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ColorMaskImageView extends ImageView {

    private int maskColor;

    public ColorMaskImageView(Context context) {
        super(context);
        initView();
    }

    public ColorMaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ColorMaskImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Tints the current drawable in place, while later images go through tintDrawable.
     */
    public void setMaskColor(int color) {
        maskColor = color;
        if (getDrawable() != null) {
            DrawableCompat.setTint(getDrawable(), maskColor);
            invalidate();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable == null) {
            super.setImageDrawable(null);
        } else {
            super.setImageDrawable(tintDrawable(drawable, maskColor));
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);

        if (getDrawable() != null) {
            // Calls super so the tinted copy does not pass through tintDrawable a second time.
            super.setImageDrawable(tintDrawable(getDrawable(), maskColor));
        }
    }

    /**
     * Makes a fresh instance from the constant state and mutates it, so the tint doesn't leak to
     * other drawables loaded from the same resource.
     */
    private Drawable tintDrawable(Drawable drawable, int color) {
        final Drawable.ConstantState state = drawable.getConstantState();
        drawable = DrawableCompat.wrap((state != null) ? state.newDrawable() : drawable).mutate();
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }
}
