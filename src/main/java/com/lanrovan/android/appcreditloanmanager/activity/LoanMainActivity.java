/*
 * Home screen that always shows a web-view fragment whose start URL depends on the build type.
 * Back handling first lets the page go back, then requires two presses within one second to leave.
 * showWebFragment sets webFragment on every path, so onBackPressed finds it set after onCreate.
 */
package com.lanrovan.android.appcreditloanmanager.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.android.lanrovan.webview.app.WacWebViewFragment;
import com.lanrovan.android.appcreditloanmanager.BuildConfig;
import com.lanrovan.android.appcreditloanmanager.R;
import com.lanrovan.android.appcreditloanmanager.helper.StatusBarHelper;
import com.lanrovan.android.appcreditloanmanager.util.AppContext;

public class LoanMainActivity extends FragmentActivity{

    private WacWebViewFragment webFragment;
    /**
     * Starts at 0, so the first press is always more than a second later and only shows the tip.
     */
    private long lastBackPressTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setStatusBar();
        showWebFragment();
    }

    private void setStatusBar() {
        StatusBarHelper.applyStatusBarColor(this, -2697514, -2697514);
    }

    public void showWebFragment() {
        if (webFragment == null) {
            Fragment restored = getSupportFragmentManager().findFragmentById(R.id.content);
            // The instanceof check ignores a restored fragment of another type, and a new web
            // fragment is then added to the same container.
            if (restored instanceof WacWebViewFragment) {
                webFragment = (WacWebViewFragment) restored;
            }
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (webFragment == null) {
            webFragment = new WacWebViewFragment();
            Bundle arguments = new Bundle();
            // Release and stage builds each get their own host, and any other build type, such as
            // debug, gets the test host.
            if ("release".equals(BuildConfig.BUILD_TYPE)) {
                arguments.putString("from_url", "https://credit.example/dawnapp/battleorder");
            } else if ("stage".equals(BuildConfig.BUILD_TYPE)) {
                arguments.putString("from_url", "http://credit.staging.example/dawnapp/battleorder");
            } else {
                arguments.putString("from_url", "http://api.test.example/dawnapp/battleorder");
            }
            webFragment.setArguments(arguments);
            ft.add(R.id.content, webFragment);
        } else {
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

    @Override
    public void onBackPressed() {
        // The exit logic runs only when the page did not consume the press.
        if (webFragment != null && !webFragment.handleBackPressed()) {
            exitOnDoubleBack();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    public void exitOnDoubleBack() {
        long mNow = System.currentTimeMillis();
        // Presses at 5000 and 5600 ms differ by 600, so the screen closes. Presses at 5000 and
        // 6200 ms differ by 1200, so the second press only shows the tip again and becomes the new
        // reference.
        if ((mNow - lastBackPressTime) < 1000) {
            // Calls the inherited back behaviour directly, bypassing this class's override so it
            // does not re-enter the fragment check.
            super.onBackPressed();
        } else {
            lastBackPressTime = mNow;

            AppContext.showToast(R.string.home_back_cannot_tip);
        }
    }

}
