/*
 * Callback that reports a change in read state as one boolean.
 */
package com.lanrovan.android.messagecentersdk;

public interface MessageReadListener {

    void onReadChanged(boolean hasRead);
}
