/*
 * Process-wide entry point for loading bitmaps. Lookups go to BitmapCache, and misses not decoded
 * on the caller's thread are queued for the single DecodeWorker started with the instance.
 * pendingTasks is the FIFO queue and taskMap the set of queued paths, both guarded by taskMap's
 * monitor, while the worker sleeps on taskSource's monitor until getBitmap notifies it. init must
 * supply a Context before getInstance is used.
 */
package com.jalvotra.multimediamanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.jalvotra.multimediamanager.DecodeWorker.TaskSource;

import java.util.HashMap;
import java.util.LinkedList;

public class MultimediaRepository {
	private static MultimediaRepository instance;
	private static Context appContext;
	
	private final DecodeWorker worker;
	/**
	 * Handed to the worker: takeNext pops the oldest request or returns null, and onTaskDone drops
	 * the path from taskMap so it can be queued again later.
	 */
	private TaskSource taskSource = new TaskSource() {
		@Override
		public ImageRequest takeNext() {
			MultimediaRepository repo = MultimediaRepository.getInstance();
			synchronized (repo.taskMap) {
				if (repo.pendingTasks.size() <= 0) {
					return null;
				} else {
					ImageRequest next = repo.pendingTasks.get(0);
					repo.pendingTasks.remove(0);
					return next;
				}
			}
		}
		
		@Override
		public void onTaskDone(ImageRequest task) {
			if (task != null) {
				MultimediaRepository repo = MultimediaRepository.getInstance();
				synchronized (repo.taskMap) {
					repo.taskMap.remove(task.getPath());
				}
			}
		}
	};
	private LinkedList<ImageRequest> pendingTasks = new LinkedList<ImageRequest>();
	private HashMap<String, ImageRequest> taskMap = new HashMap<String, ImageRequest>();

	private MultimediaRepository() {
		worker = new DecodeWorker(taskSource);
		worker.start();
	}
	
	/**
	 * Synchronized so only one instance and worker thread are created; throws until init has
	 * stored a Context.
	 */
	public synchronized static MultimediaRepository getInstance() {
		if (instance == null) {
			instance = new MultimediaRepository();
		}
		if (appContext == null) {
			throw new RuntimeException("multimedia manager not init!!!");
		}
		return instance;
	}
	
	public static Context getAppContext(){
		return appContext;
	}
	
	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}
	
	public static interface BitmapCallback {
		void onBitmapLoaded(Bitmap bitmap);
	}

	/**
	 * Returns null for an empty path or a missing or empty file. On a cache miss with isDecode
	 * false, the path is queued once, with duplicates skipped via taskMap, and null is returned
	 * while the worker decodes it.
	 */
	public Bitmap getBitmap(String path, boolean isDecode) {
		if (path == null || path.length() <= 0) {
			Log.e("MultimediaRepository", "getBitmap but path is illegal!");
			return null;
		}
		
		ImageRequest request = new ImageRequest(path, null);
		if (!request.isFileValid()) {
			return null;
		}
		
		Bitmap bitmap = BitmapCache.getInstance().getBitmap(path, isDecode);
		// Not cached and not decoded here: the decode worker decodes it into the cache.
		if (bitmap == null && !isDecode) {
			synchronized (taskMap) {
				if (!taskMap.containsKey(path)) {
					taskMap.put(path, request);
					pendingTasks.add(request);
				}
			}
			// The notify is sent under taskSource's monitor, the one the worker waits on, even
			// when the path was already queued.
			synchronized (taskSource) {
				taskSource.notify();
			}
		}
		return bitmap;
	}
	
	public Bitmap getBitmap(String path) {
		return BitmapCache.getInstance().getBitmap(path, true);
	}
	
	public void evict(String path) {
		if (path != null && path.length() > 0) {
		    BitmapCache.getInstance().remove(path);
		}
	}
	
	public void clear() {
		BitmapCache.getInstance().clear();
	}
}
