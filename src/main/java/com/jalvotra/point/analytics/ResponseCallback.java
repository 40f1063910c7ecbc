/*
 * Funnels both the Volley success callback and the error callback into one onResult call. Success
 * passes the response with a null message, and failure passes a null response with the error's
 * message.
 */
package com.jalvotra.point.analytics;

import com.android.volley.Response;
import com.lanrovan.lib.wacvolley.toolbox.WacError;
import com.lanrovan.lib.wacvolley.toolbox.WacErrorListener;

public abstract class ResponseCallback<T> extends WacErrorListener implements Response.Listener<T> {
  public abstract void onResult(boolean success, T response, String errorMsg);

  @Override
  public void onErrorResponse(WacError error) {
    onResult(false, null,error.getMessage());
  }

  @Override
  public void onResponse(T response) {
    onResult(true,response,null);
  }
}
