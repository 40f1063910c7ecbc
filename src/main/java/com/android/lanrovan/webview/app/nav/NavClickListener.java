/*
 * Adapts View clicks to NavBarImpl.onBackClicked, passing the clicked view through; it is built
 * only via create because the constructor is private.
 */
package com.android.lanrovan.webview.app.nav;

import android.view.View;

final class NavClickListener implements View.OnClickListener {

    private final NavBarImpl navBar;

    private NavClickListener(NavBarImpl navBar) {
        this.navBar = navBar;
    }

    public static View.OnClickListener create(NavBarImpl navBar) {
        return new NavClickListener(navBar);
    }

    @Override
    public void onClick(View view) {
        navBar.onBackClicked(view);
    }
}
