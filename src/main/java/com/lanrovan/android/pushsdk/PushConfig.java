/*
 * Carries which push channels to start and the credentials for the second channel. A builder fills
 * in a single config instance and returns it from build.
 */
package com.lanrovan.android.pushsdk;

import android.text.TextUtils;

import com.lanrovan.android.monitorsdk.g.Preconditions;

public class PushConfig {
	public static boolean DEBUG = false;
	private boolean getuiEnabled;
	
	private boolean xiaomiEnabled;
	private String appId;
	private String appKey;
	
	public boolean isGetuiEnabled() {
		return getuiEnabled;
	}
	
	public boolean isXiaomiEnabled() {
		return xiaomiEnabled;
	}
	
	public String getAppId() {
		return appId;
	}
	
	public String getAppKey() {
		return appKey;
	}

	public static class Builder {
		private PushConfig config;
		
		public Builder() {
			config = new PushConfig();
		}
		
		/**
		 * 启用个推
		 */
		public Builder enableGetui() {
			config.getuiEnabled = true;
			return this;
		}
		
		/**
		 * 设置小米推送相关app参数
		 */
		public Builder setAppCredentials(String appId, String appKey) {
			// Supplying credentials is the only way this channel becomes enabled; an empty id or
			// key is rejected by checkArgument.
			config.xiaomiEnabled = true;
			Preconditions.checkArgument(!TextUtils.isEmpty(appId),"appId must not be empty");
			Preconditions.checkArgument(!TextUtils.isEmpty(appKey),"appKey must not be empty");

			config.appId = appId;
			config.appKey = appKey;

			return this;
		}
		
		public PushConfig build() {
			// Returns the builder's own instance, not a copy.
			return config;
		}
	}
}
