/*
 * Implemented by link handlers; open passes the original, un-lowercased URL as path.
 */
package com.lanrovan.lib.link;

import android.content.Context;

import com.lanrovan.lib.link.result.Outcome;

public interface LinkProcessor {
	Outcome handle(Context host, String path, Object data);
}
