/*
 * Wraps one shared OkHttpClient with a 10-second connect timeout and a 20-second read timeout, and
 * offers a blocking call, an asynchronous call and a builder preset with a URL.
 */
package com.lanrovan.idl.client;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class HttpTransport {
  private static OkHttpClient mOkHttp = new OkHttpClient();

  static {
    mOkHttp.setConnectTimeout(10L, TimeUnit.SECONDS);
    mOkHttp.setReadTimeout(20L, TimeUnit.SECONDS);
  }

  /**
   * Blocks until the response arrives; the overload with a callback returns at once and reports
   * through it.
   */
  public static Response ask(Request request) throws IOException {
    return mOkHttp.newCall(request).execute();
  }

  public static void ask(Request request, Callback callback) {
    mOkHttp.newCall(request).enqueue(callback);
  }

  public static Request.Builder builder(String url) {
    Request.Builder builder = new Request.Builder();
    builder.url(url);
    return builder;
  }
}
