/*
 * Empty marker type passed to SdkRegistry.init and kept there as the extractor.
 */
package com.lanrovan.android.SDKManager.data;

public interface DataExtractor {
}
