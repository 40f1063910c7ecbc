/*
 * Wraps Android debug and error logging so that output appears only when the SDK's host reports
 * test mode.
 */
package com.lanrovan.android.pushsdk.util;

import android.util.Log;

import com.lanrovan.lib.common.sdk.SdkManager;

public class Logger {

	public static int logDebug(String tag,String msg){
		// Outside test mode nothing is written, and 0 is returned in place of the byte count from
		// Log.
		if (!SdkManager.getInstance().getExtractor().isTestMode())return 0;
		return Log.d(tag,msg);
	}
	
	public static int logDebug(String tag, String msg, Throwable tr) {
		if (!SdkManager.getInstance().getExtractor().isTestMode())return 0;
		return Log.d(tag, msg, tr);
	}
	
	public static int logError(String tag, String msg) {
		if (!SdkManager.getInstance().getExtractor().isTestMode())return 0;
        return Log.e(tag, msg);
    }

    public static int logError(String tag, String msg, Throwable tr) {
    	if (!SdkManager.getInstance().getExtractor().isTestMode())return 0;
        return Log.e(tag, msg, tr);
    }
	
}
