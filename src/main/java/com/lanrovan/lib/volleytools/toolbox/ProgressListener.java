package com.lanrovan.lib.volleytools.toolbox;

import com.android.volley.Request;

/**
 * Upload or download progress of a request: total bytes and bytes done so far.
 */
public interface ProgressListener<T> {

    void onProgress(Request<T> request, long total, long current);
}
