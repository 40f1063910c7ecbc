/*
 * Empty marker type passed to SdkRegistry.init and kept there as the updater.
 */
package com.lanrovan.android.SDKManager.data;

public interface DataUpdater {
}
