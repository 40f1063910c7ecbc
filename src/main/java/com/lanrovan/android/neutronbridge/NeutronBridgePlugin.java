package com.lanrovan.android.neutronbridge;

import android.app.Application;

import com.lanrovan.android.neutron.NeutronRouter;
import com.lanrovan.lib.common.sdk.AppInfoProvider;
import com.lanrovan.lib.common.sdk.TokenErrorHandler;
import com.lanrovan.lib.common.sdk.ModuleFactory;
import com.lanrovan.lib.common.sdk.SdkModule;

/**
 * Plugs the router into the SDK module system: the module's init sets up the NeutronRouter
 * singleton, and start, onForeground and onBackground do nothing. The Application and the two
 * providers passed to init are not used, so the router needs no host data from them.
 */
public class NeutronBridgePlugin implements ModuleFactory {

    @Override
    public SdkModule createModule() {
        return new SdkModule() {
            @Override
            public void init(Application application, AppInfoProvider hostInfoExtractor, TokenErrorHandler hostInfoUpdater) {
                NeutronRouter router = NeutronRouter.getInstance();
                router.init();
            }

            @Override
            public void start(Application application) {

            }

            @Override
            public void onForeground() {

            }

            @Override
            public void onBackground() {

            }
        };
    }
}
