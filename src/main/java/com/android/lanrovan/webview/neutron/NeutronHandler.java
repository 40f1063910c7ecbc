/*
 * Supplies a NeutronListener implementation with only a public no-argument constructor and no
 * overridden members.
 */
package com.android.lanrovan.webview.neutron;

import com.lanrovan.android.neutron.NeutronListener;

public class NeutronHandler implements NeutronListener {
    public NeutronHandler() {
    }
}
