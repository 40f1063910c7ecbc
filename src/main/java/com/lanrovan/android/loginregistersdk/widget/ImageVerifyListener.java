/*
 * ImageVerifyDialog reports true after a successful send, false on back-out.
 */
package com.lanrovan.android.loginregistersdk.widget;

public interface ImageVerifyListener {
	public void onResult(boolean isSuccess);
}
