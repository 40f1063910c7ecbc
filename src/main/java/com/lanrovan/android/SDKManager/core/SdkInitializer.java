/*
 * Initialization step that SdkRegistry stores under a name and runs from initSdk.
 */
package com.lanrovan.android.SDKManager.core;

public interface SdkInitializer {
    void init();
}
