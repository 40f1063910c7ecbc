/*
 * Draws a row of outlined circles, one per page of the bound ViewPager, and a filled circle over
 * the current page. Page change callbacks update currentPage and pageOffset and redraw; in snap
 * mode only a selection moves the fill, otherwise it follows the scroll offset between pages.
 * Nothing is drawn until setViewPager binds a pager that has an adapter with at least one page.
 */
package com.lanrovan.lib.imagepicker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * @desc 轮播图圆点指示器: one circle per page of the bound ViewPager, the current page filled
 */
public class PicCirclePageIndicator extends View implements PageChangeListener {

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private int currentPage;
    private float pageOffset;
    private boolean snap;

    public PicCirclePageIndicator(Context context) {
        this(context, null);
    }

    public PicCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 3 dp in pixels, e.g. 9 px at density 3.0.
        radius = 3 * context.getResources().getDisplayMetrics().density;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager view) {
        // Binding the same pager again returns early, so this listener is never added twice.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        // The new pager must be non-null, as it is used here without a check.
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    /** Snap: the filled circle jumps to the next page only once it is selected, not while scrolling. */
    public void setSnap(boolean snap) {
        this.snap = snap;
        invalidate();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        float step = radius * 3;
        // Circles are spaced three radii apart and centred: radius 9, step 27, four pages and
        // width 300 give left = (300 - 81) / 2 = 109.5.
        float left = (getWidth() - step * (count - 1)) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, radius, strokePaint);
        }
        // Without snap the fill slides between circles: page 1 at offset 0.5 is drawn at left +
        // 1.5 * step.
        float current = snap ? currentPage : currentPage + pageOffset;
        canvas.drawCircle(left + current * step, cy, radius, fillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (!snap) {
            currentPage = position;
        }
        // The offset is stored in snap mode too, but onDraw ignores it then.
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // Without snap, onPageScrolled has already moved currentPage, so selection changes
        // nothing.
        if (snap) {
            currentPage = position;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
