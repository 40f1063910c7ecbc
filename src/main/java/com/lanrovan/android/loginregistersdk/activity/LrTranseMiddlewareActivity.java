/*
 * Acts as a pass-through screen that dispatches the routing bundle for the login route, using
 * itself as the launching activity, and finishes at once so it never stays in the back stack.
 */
package com.lanrovan.android.loginregistersdk.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lanrovan.android.neutron.NeutronRouter;
import com.lanrovan.android.neutron.bundle.BundleFactory;
import com.lanrovan.android.neutron.bundle.NeutronBundle;

public class LrTranseMiddlewareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        launchLogin();

        finish();
    }

    private void launchLogin() {
        // The bundle needs this activity set on it before dispatch so the router can start the
        // next screen from here.
        final NeutronBundle bundle = BundleFactory.getInstance().createBundle("nt://sdk-user/login");
        bundle.setActivity(this);
        NeutronRouter.getInstance().dispatch2(bundle);
    }
}
