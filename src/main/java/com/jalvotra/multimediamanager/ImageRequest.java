/*
 * Holds one image load: the file path, the bitmap set after decoding, and the callbacks that
 * notifyListeners passes that bitmap to.
 */
package com.jalvotra.multimediamanager;

import android.graphics.Bitmap;

import com.jalvotra.multimediamanager.MultimediaRepository.BitmapCallback;

import java.io.File;
import java.util.ArrayList;

public class ImageRequest {
	private String path;
	private Bitmap bitmap;
	private ArrayList<BitmapCallback> listeners = new ArrayList<BitmapCallback>();
	
	public ImageRequest(String path, BitmapCallback listener) {
		this.path = path;
		if (listener != null) {
			listeners.add(listener);
		}
	}
	
	public String getPath() {
		return path;
	}
	
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	public synchronized void notifyListeners() {
		for (BitmapCallback listener: listeners) {
			listener.onBitmapLoaded(bitmap);
		}
	}
	
	/**
	 * True only for a non-empty path naming an existing file longer than zero bytes; a null or
	 * empty path returns false without touching the file system.
	 */
	public boolean isFileValid() {
		if (path != null && path.length() > 0) {
			File file = new File(path);
			return (file != null && file.exists() && file.length() > 0);
		}
		return false;
	}
}
