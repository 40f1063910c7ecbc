package com.lanrovan.android.messagecentersdk.core;

import android.support.v4.view.ViewPager;

/**
 * 若需要作用于Banner轮播，请继承该接口，
 */

public interface BannerPageListener extends ViewPager.OnPageChangeListener {

}
