/*
 * Produces the SdkModule that SdkManager loads; a null result means nothing is registered.
 */
package com.lanrovan.lib.common.sdk;

public interface ModuleFactory {

    SdkModule createModule();
}
