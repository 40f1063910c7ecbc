/*
 * Callback that receives an operation's result as a single string.
 */
package com.lanrovan.android.ccmloginregister;

public interface ResultCallback {

    void onResult(String result);
}
