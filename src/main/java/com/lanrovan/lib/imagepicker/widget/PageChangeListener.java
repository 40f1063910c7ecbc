package com.lanrovan.lib.imagepicker.widget;

import android.support.v4.view.ViewPager;

/**
 * Declares no members of its own; everything comes from ViewPager.OnPageChangeListener.
 */
public interface PageChangeListener extends ViewPager.OnPageChangeListener {

}
