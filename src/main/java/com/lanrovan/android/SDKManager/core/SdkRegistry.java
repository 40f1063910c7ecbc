/*
 * Holds named SDK initializers and runs each one at most once. getInstance returns a single,
 * eagerly created instance. The Application is supplied through init, initializers are added by
 * name through register, and initSdk triggers them, either right at registration or later. A
 * name-to-flag map, guarded by the lock array, records which names are done. initSdk sets the
 * flag, runs the initializer and then fires listeners through notifyCallbacks, while
 * markInitialized only sets the flag.
 */
package com.lanrovan.android.SDKManager.core;

import android.app.Application;
import android.content.Context;

import com.lanrovan.android.SDKManager.data.DataExtractor;
import com.lanrovan.android.SDKManager.data.DataUpdater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SdkRegistry {
	private static final HashSet<LifecycleCallback> globalCallbacks = new HashSet<LifecycleCallback>();

	private final static SdkRegistry instance = new SdkRegistry();

	private Application application;

	private DataUpdater updater;

	private DataExtractor extractor;

	public HashMap<String, SdkInitializer> initializers = new HashMap<String, SdkInitializer>();

	public HashMap<String, Boolean> initialized = new HashMap<String, Boolean>();

	private HashSet<LifecycleCallback> callbacks = new HashSet<LifecycleCallback>();

	private Map<String, List<LifecycleCallback>> sdkCallbacks = new HashMap<String, List<LifecycleCallback>>();

	private List<String> packageNames = new ArrayList<String>();

	private byte[] lock = new byte[0];

	private SdkRegistry() {
	};

	public static SdkRegistry getInstance() {
		return instance;
	}

	public void init(Application application, DataExtractor extractor, DataUpdater updater) {
		this.application = application;
		this.extractor = extractor;
		this.updater = updater;
	}

	public void addPackage(String packagename) {
		this.packageNames.add(packagename);
	}

	public List<String> getPackageNames() {
		return packageNames;
	}

	/**
	 * Returns null until init has been called.
	 */
	public Context getContext() {
		return application;
	}

	/**
	 * 注册SDK初始化器，immediately为true时立即初始化。
	 */
	public void register(String sdkName, SdkInitializer sdkInit, boolean immediately) {
		initializers.put(sdkName, sdkInit);
		if (immediately) {
			initSdk(sdkName);
		}
	}

	public void initSdk(String sdkName) {
		synchronized (lock) {
			Boolean isInit = initialized.get(sdkName);
			if (isInit == null || !isInit) {
				// The flag is set before init() runs, so a re-entrant initSdk call for the same
				// name from inside the initializer finds it set and does nothing instead of
				// recursing.
				initialized.put(sdkName, Boolean.TRUE);
				SdkInitializer iSdkInit = initializers.get(sdkName);
				if (iSdkInit != null) {
					initializers.get(sdkName).init();
				} else {
					return;
				}

				// Listeners run after the initializer returns and while the lock is still held; if
				// the initializer throws, they are skipped.
				notifyCallbacks(sdkName);
			}
		}
	}

	/**
	 * After this, initSdk for the same name finds the flag set, so neither the initializer nor any
	 * listener runs.
	 */
	public void markInitialized(String sdkName){
		synchronized (lock){
			Boolean isInit = initialized.get(sdkName);
			if (isInit == null || !isInit) {
				initialized.put(sdkName, Boolean.TRUE);
			}
		}
	}

	/**
	 * Per-name listeners fire first, then every listener in the shared set.
	 */
	public void notifyCallbacks(String sdkname) {
		List<LifecycleCallback> sdkCallbacksList = sdkCallbacks.get(sdkname);
		if (sdkCallbacksList != null && !sdkCallbacksList.isEmpty()) {
			for (LifecycleCallback hostLifecycleCallback : sdkCallbacksList) {
				hostLifecycleCallback.onReady();
			}
		}

		for (LifecycleCallback callback : callbacks) {
			callback.onReady();
		}
	}
}
