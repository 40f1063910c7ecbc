/*
 * Callback with one method taking a Bitmap and one taking a Throwable.
 */
package com.lanrovan.android.loginregistersdk;

import android.graphics.Bitmap;

public interface AvatarListener {
	void onAvatarLoaded(Bitmap bitmap);
	void onAvatarError(Throwable error);
}
