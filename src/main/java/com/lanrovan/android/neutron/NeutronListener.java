package com.lanrovan.android.neutron;

/**
 * 内部监听
 */
public interface NeutronListener {
}
