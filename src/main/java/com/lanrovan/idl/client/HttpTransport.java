package com.lanrovan.idl.client;

import com.d.auth.f;
import com.d.auth.s;
import com.d.auth.u;
import com.d.auth.w;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class HttpTransport {
  private static s mOkHttp = new s();

  private HttpTransport() {
    mOkHttp.a(10L, TimeUnit.SECONDS);
    mOkHttp.b(20L, TimeUnit.SECONDS);
  }

  public static w ask(u request) throws IOException {
    return mOkHttp.a(request).a();
  }

  public static void ask(u request, f callback) {
    mOkHttp.a(request).a(callback);
  }

  public static u.a_2 builder(String url) {
    u.a_2 builder = new u.a_2();
    builder.a(url);
    return builder;
  }
}
