/*
 * Entry points over LinkRouter.open. One extracts an observable outcome; the other starts an
 * activity when the routed outcome carries an intent.
 */
package com.lanrovan.lib.link;

import android.content.Context;

import com.lanrovan.lib.link.result.IntentResult;
import com.lanrovan.lib.link.result.ObservableResult;

public class LinkDispatcher {
	
	public static ObservableResult resolveObject(Context host,String linkUrl,Object data){
		ObservableResult resultObservable;
		InterceptResult result = LinkRouter.open(host,linkUrl,data);
		if(result.intercepted && result.data instanceof ObservableResult){
			resultObservable = (ObservableResult)result.data;
		}else{
			// Null both when no processor intercepted and when the outcome is some other Outcome
			// type.
			resultObservable = null;
		}
		return resultObservable;
	}
	
	public static int openIntent(Context host,String linkUrl,Object data) {
		int resultBehavior = 0;//-1:noopen 0:no intent 1:open intent
		
		InterceptResult result = LinkRouter.open(host,linkUrl,data);
		// open reports exceptions and unknown links as not intercepted, so those cases also return
		// -1.
		if(!result.intercepted){
			resultBehavior = -1;
		}else if(result.data instanceof IntentResult){
			host.startActivity(((IntentResult)result.data).intent);
			resultBehavior = 1;
		}
		
		return resultBehavior;
	}
}
