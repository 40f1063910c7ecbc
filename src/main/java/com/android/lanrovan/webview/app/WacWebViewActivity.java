/*
 * Hosts one web-view fragment for a URL carried in the launching intent. onCreate checks the
 * network, reads and trims the "from_url" extra, and passes it with the "nuetron_name_space" extra
 * to the fragment as arguments. After a restore it reuses the fragment tagged "webview"; otherwise
 * it adds a new one to the content view. Back presses and activity launches go to the fragment
 * first and fall back to the activity's own behavior when there is no fragment.
 */
package com.android.lanrovan.webview.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.lanrovan.webview.R;
import com.android.lanrovan.webview.util.NetworkUtils;
import com.android.lanrovan.webview.utils.SoftKeyboardWatcher;

public class WacWebViewActivity extends FragmentActivity {

    private WacWebViewFragment webViewFragment;
    private String fromUrl;
    private SoftKeyboardWatcher hostHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a network the activity shows a short toast and finishes before any fragment
        // exists, so webViewFragment stays null and the overrides below use the plain activity
        // behavior.
        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(this, R.string.webv_txtNoNetworkPrompt, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            parseFromUrl();
            // parseFromUrl has already called finish() for a missing or blank URL; returning here
            // skips creating the fragment.
            if (fromUrl == null) {
                return;
            }
            final Bundle bundle = new Bundle();
            bundle.putString("from_url", fromUrl);
            bundle.putString("nuetron_name_space", getIntent().getStringExtra("nuetron_name_space"));
            this.hostHelper = new SoftKeyboardWatcher(this);
            // After a restore the fragment manager normally re-creates the fragment tagged
            // "webview", so it is looked up to avoid stacking a second copy. A fresh instance with
            // the same arguments is made only when the lookup fails.
            if (savedInstanceState != null) {
                webViewFragment = (WacWebViewFragment) getSupportFragmentManager().findFragmentByTag("webview");
                if (webViewFragment == null) {
                    webViewFragment = (WacWebViewFragment) Fragment.instantiate(this,
                            WacWebViewFragment.class.getName(),
                            bundle);
                }
                getSupportFragmentManager().beginTransaction().show(webViewFragment).commit();
            } else {
                webViewFragment = (WacWebViewFragment) Fragment.instantiate(this,
                        WacWebViewFragment.class.getName(),
                        bundle);
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, webViewFragment, "webview").commit();
            }
        }
    }

    /**
     * A null extra and a whitespace-only extra both end up empty after the trim (for example "   "
     * becomes ""), and either one finishes the activity. Otherwise fromUrl holds the trimmed
     * value.
     */
    private void parseFromUrl() {
        String url = getIntent().getStringExtra("from_url");
        url = (url != null) ? url.trim() : "";
        if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            fromUrl = url;
        }
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the resource and calls the CharSequence overload, so both forms of setTitle end
        // at the same code.
        setTitle(getString(titleId));
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance at the back press. The default back runs only when
        // the fragment declines and the activity is not already finishing, and any exception it
        // throws is swallowed. When there is no fragment, nothing happens at all.
        if (webViewFragment != null && !webViewFragment.handleBackPressed()) {
            if (!isFinishing()) {
                try {
                    super.onBackPressed();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Launches go through the fragment so results arrive at the fragment's onActivityResult,
        // which forwards them to its controller.
        if (webViewFragment != null) {
            webViewFragment.startActivity(intent);
        } else {
            super.startActivity(intent);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (webViewFragment != null) {
            webViewFragment.startActivityForResult(intent, requestCode);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
