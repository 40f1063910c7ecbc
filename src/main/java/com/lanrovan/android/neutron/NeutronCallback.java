/*
 * Contract through which the router hands a dispatched bundle to a handler registered for a route
 * type, instead of a proxy.
 */
package com.lanrovan.android.neutron;

import com.lanrovan.android.neutron.bundle.NeutronBundle;

/**
 * 内部回调
 */
public interface NeutronCallback {
    void onInvoke(NeutronBundle bundle);
}
