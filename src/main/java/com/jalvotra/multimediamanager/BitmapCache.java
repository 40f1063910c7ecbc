package com.jalvotra.multimediamanager;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The decoded bitmaps by file path, least recently used first, within a quarter of the heap; a
 * miss decodes the file when asked to.
 */
public final class BitmapCache {
	public static long maxMemory = Runtime.getRuntime().maxMemory();

	private static final BitmapCache instance = new BitmapCache();

	private final LinkedHashMap<String, Bitmap> bitmaps = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);
	private final long budget = maxMemory >> 2;
	private long used;

	private BitmapCache() {
	}

	public static BitmapCache getInstance() {
		return instance;
	}

	public Bitmap getBitmap(String path, boolean decode) {
		synchronized (this) {
			Bitmap bitmap = bitmaps.get(path);
			if (bitmap != null) {
				return bitmap;
			}
		}
		return decode ? ImageUtil.decodeFile(path) : null;
	}

	/** Drops the least recently used bitmaps until the bytes fit in the budget. */
	public synchronized void reserve(long bytes) {
		Iterator<Map.Entry<String, Bitmap>> iterator = bitmaps.entrySet().iterator();
		while (used + bytes > budget && iterator.hasNext()) {
			used -= ImageUtil.getBitmapSize(iterator.next().getValue());
			iterator.remove();
		}
	}

	public synchronized void put(String path, Bitmap bitmap) {
		if (path == null || bitmap == null) {
			return;
		}
		remove(path);
		long size = ImageUtil.getBitmapSize(bitmap);
		reserve(size);
		bitmaps.put(path, bitmap);
		used += size;
	}

	public synchronized void remove(String path) {
		Bitmap bitmap = bitmaps.remove(path);
		if (bitmap != null) {
			used -= ImageUtil.getBitmapSize(bitmap);
		}
	}

	public synchronized void clear() {
		bitmaps.clear();
		used = 0;
	}
}
