package com.lanrovan.lib.link;

import com.lanrovan.lib.link.result.Outcome;
import com.lanrovan.lib.link.result.SingletonResult;

/**
 * InterceptResult
 * - intercepted represent request is intercepted
 * - data represent request's result
 */
public class InterceptResult {
	public final boolean intercepted;
	public final Outcome data;

	public InterceptResult(boolean b, Outcome o) {
		intercepted = b;
		// A null outcome becomes the shared SingletonResult, so data is never null.
		data = o == null ? SingletonResult.getInstance() : o;
	}
}
