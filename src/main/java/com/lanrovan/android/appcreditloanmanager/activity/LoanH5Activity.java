/*
 * Full-screen web page host that reads a URL from the launching intent's "from_url" extra and
 * shows it in a web-view fragment in the content container. Back presses go to the fragment first,
 * and the activity closes only when the fragment declines them.
 */
package com.lanrovan.android.appcreditloanmanager.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.android.lanrovan.webview.app.WacWebViewFragment;
import com.lanrovan.android.appcreditloanmanager.R;
import com.lanrovan.android.appcreditloanmanager.helper.StatusBarHelper;

public class LoanH5Activity extends FragmentActivity{

    private WacWebViewFragment webFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5);
        setStatusBar();
        showWebFragment();
    }

    private void setStatusBar() {
        // Passing the same value for both ends gives a solid colour, and the helper forces it
        // opaque.
        StatusBarHelper.applyStatusBarColor(this, -2697514, -2697514);
    }

    public void showWebFragment() {
        if (getIntent() != null){
            String url = getIntent().getStringExtra("from_url");
            // With no extra or an empty URL, no transaction runs and the container stays empty.
            if (!TextUtils.isEmpty(url)){
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (webFragment == null) {
                    // After recreation, the fragment manager has already restored the fragment
                    // into the container, and picking it up here keeps a second copy from being
                    // added.
                    webFragment = (WacWebViewFragment) getSupportFragmentManager().findFragmentById(R.id.content);
                }
                if (webFragment == null) {
                    webFragment = new WacWebViewFragment();
                    Bundle arguments = new Bundle();
                    arguments.putString("from_url", url);
                    webFragment.setArguments(arguments);
                    ft.add(R.id.content, webFragment);
                } else {
                    // Only a hidden fragment needs showing, while a detached or not-yet-added one
                    // is re-attached.
                    if (webFragment.isAdded() && !webFragment.isDetached()) {
                        if (webFragment.isHidden()) {
                            ft.show(webFragment);
                        }
                    } else {
                        ft.attach(webFragment);
                    }
                }
                ft.commit();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A null fragment means nothing is shown, so back falls straight through to the default
        // behaviour.
        if (webFragment == null || !webFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }
}
