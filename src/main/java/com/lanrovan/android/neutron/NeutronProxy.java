/*
 * Contract: take a NeutronBundle, do one action, return any result.
 */
package com.lanrovan.android.neutron;

import com.lanrovan.android.neutron.bundle.NeutronBundle;

public interface NeutronProxy {
    Object execute(NeutronBundle dataBundle);
}
