/*
 * Forwards each frame of a ValueAnimator to NavBarImpl.applyAnimatedColor, tagged with the tab
 * index fixed at creation, so one listener drives the color animation of exactly one tab.
 */
package com.android.lanrovan.webview.app.nav;

import android.animation.ValueAnimator;

final class NavAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    private final NavBarImpl navBar;
    private final int tabIndex;

    private NavAnimationListener(NavBarImpl navBar, int tabIndex) {
        this.navBar = navBar;
        this.tabIndex = tabIndex;
    }

    /**
     * The only way to build one, since the constructor is private.
     */
    public static ValueAnimator.AnimatorUpdateListener create(NavBarImpl navBar, int tabIndex) {
        return new NavAnimationListener(navBar, tabIndex);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        navBar.applyAnimatedColor(tabIndex, animator);
    }
}
