package com.lanrovan.android.appcreditloanmanager;

import com.facebook.soloader.SoLoader;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The host, Robolectric, loads no native libraries: before it creates LoanApplication, Fresco's
 * SoLoader is put in its own test mode, so Fresco.initialize runs without them.
 */
public class NoNativeLibraries implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        SoLoader.setInTestMode();
    }
}
