/*
 * Base PagerAdapter whose pages are plain Views made by the subclass in createView.
 * instantiateItem adds the view to the container and returns it as the page key, so
 * isViewFromObject compares by identity, and destroyItem removes the same view. getItemPosition
 * returns POSITION_NONE, so notifyDataSetChanged makes the ViewPager rebuild every page.
 */
package com.lanrovan.lib.imagepicker.a;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * <p/>
 * 重写create方法
 */
public abstract class AbstractViewPagerAdapter extends PagerAdapter {

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View contentView = createView(position, container);
        container.addView(contentView);
        return contentView;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public abstract View createView(int position, ViewGroup container);

}
