/*
 * Plugs the push SDK into the host's module system. The factory builds a module whose init
 * installs the foreground watcher, and whose foreground and background callbacks both trigger a
 * full repository sync. start does nothing.
 */
package com.lanrovan.android.pushsdk;

import android.app.Application;

import com.lanrovan.android.pushsdk.data.source.PushRepository;
import com.lanrovan.android.monitorsdk.g.Preconditions;
import com.lanrovan.lib.common.sdk.AppInfoProvider;
import com.lanrovan.lib.common.sdk.TokenErrorHandler;
import com.lanrovan.lib.common.sdk.ModuleFactory;
import com.lanrovan.lib.common.sdk.SdkModule;

public class PushLibraryModule implements ModuleFactory {

    @Override
    public SdkModule createModule() {
        return new SdkModule() {
            @Override
            public void init(Application application, AppInfoProvider hostInfoExtractor, TokenErrorHandler hostInfoUpdater) {
                Preconditions.checkNotNull(application, "application must not be null");
                // Each init call registers a new watcher instance, and the watcher also syncs on
                // its own when the app comes forward.
                application.registerActivityLifecycleCallbacks(new AppForegroundWatcher());
            }

            @Override
            public void start(Application application) {

            }

            @Override
            public void onForeground() {
                PushRepository.getInstance().syncAll();
            }

            @Override
            public void onBackground() {
				 PushRepository.getInstance().syncAll();
            }
        };
    }
}
