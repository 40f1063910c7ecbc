/*
 * Proxy handler that turns a call on a service interface into an HTTP request whose outcome goes
 * to the Callback passed as the last argument. invoke builds the URL from the registered host, app
 * name, service domain and method name, lets the callback's before-filters adjust the builder,
 * encodes the other arguments with the Cast named by the "dt" header and signs them, runs the
 * after-filters, then sends asynchronously. ResponseReply decodes the reply into the callback's
 * type, or into a ResultError on failure, and resends once after a transport failure for methods
 * marked with Retry. The proxy method itself always returns null.
 */
package com.lanrovan.idl.client;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.lanrovan.idl.common.Retry;
import com.lanrovan.idl.service.ResultError;
import com.lanrovan.idl.service.ServiceKeyUtil;
import com.lanrovan.pack.factory.Cast;
import com.lanrovan.pack.factory.CastFactory;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class RpcCall implements InvocationHandler {

    private String appName;
    public RpcCall(String an) {
        this.appName = an;
    }

    @Override
    public Object invoke(Object object, Method method, Object[] args) throws Throwable {
        //get callback from last parameter
        Class<?>[] types = method.getParameterTypes();
        // These checks sit outside the try, so a method without a trailing Callback throws to the
        // caller instead of reporting through caught.
        if (types.length == 0) {
            throw new IllegalArgumentException("RequestHandler should be the last parameter at: " + method.getName());
        }
        if (!Callback.class.isAssignableFrom(types[types.length - 1])) {
            throw new IllegalArgumentException("RequestHandler should be the last parameter at: " + method.getName());
        }
        // The callback is also the context passed to every filter; before-filters run ahead of
        // writePack, so a filter such as DTRequestFilter can set the dt header that picks the body
        // encoding.
        Callback<Object> callback = (Callback<Object>) args[types.length - 1];
        try {
            //init request builder with url
            callback.setRequestBuilder(HttpTransport.builder(url(method)));

            //construct custom request by request context
            callback.getRequestFilterChain().filterBefore(callback);

            //set request body
            Request.Builder builder = writePack(callback.getRequestBuilder(), args);
            callback.setRequestBuilder(builder);

            //filter after writePack
            callback.getRequestFilterChain().filterAfter(callback);

            //do request using okhttp
            call(callback.getRequestBuilder().build(), new ResponseReply(callback),
                method.isAnnotationPresent(Retry.class));
        } catch (Exception e) {
            // Any failure while building, encoding or sending, such as a null appName, reaches the
            // callback as caught with no ResultError.
            callback.caught(null, e);
        }

        return null;
    }

    /**
     * The URL is the host, PATH_START, app name, PATH_SEP, the domain derived from the interface's
     * simple name, PATH_SEP and the method name; a null appName throws.
     */
    protected String url(Method method) throws Exception {
        String domain = ServiceKeyUtil.getServiceDomainFromClass(method.getDeclaringClass().getSimpleName());
        if (appName == null) {
            throw new Exception("appName is null!");
        }
        StringBuilder sb = new StringBuilder();
        sb.append(RpcAppLocation.get(appName)).append(ServiceKeyUtil.PATH_START);
        sb.append(appName).append(ServiceKeyUtil.PATH_SEP);
        return sb.append(domain).append(ServiceKeyUtil.PATH_SEP).append(
            method.getName()).toString();
    }

    /**
     * 向请求体写入数据，并用url中"/r/"起的后缀和请求体计算签名
     */
    protected Request.Builder writePack(Request.Builder builder, Object[] args) throws Exception{
        // With only the Callback argument there is no body and the builder keeps OkHttp's default
        // GET; otherwise every argument before the Callback is encoded as the POST body.
        if (args != null && args.length > 1) {
            //remove last argument(Callback)
            Object[] objects = new Object[args.length - 1];
            for (int i = 0; i < objects.length; i++) {
                objects[i] = args[i];
            }
            // This snapshot exposes the dt header set by the before-filters and the URL, and is
            // taken before POST and the body are set.
            Request request = builder.build();
            byte[] body = CastFactory.getCast(request.header("dt")).cast(objects, false);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), body);
            builder.method("POST", requestBody);

            //url后缀签名计算
            String signatureData = null;
            String url = request.urlString();
            int index = url.lastIndexOf("/r/");
            if (index != -1) {
                signatureData = url.substring(index);
            } else {
                throw new Exception("request error");
            }

            // getBytes encodes the URL suffix in the platform default charset; a null checksum
            // means hashing failed.
            String sign = MD5Util.checkSum(signatureData.getBytes(), body);
            if (sign == null) {
                throw new Exception("request error");
            }
            builder.header("sign", sign);
        }

        return builder;
    }

    /**
     * A callback cancelled before this point sends nothing; need decides whether one resend after
     * a transport failure is allowed.
     */
    private void call(Request request, ResponseReply reply, boolean need) {
        if (!reply.callback.isCancel()) {
            reply.retry = need;
            HttpTransport.ask(request, reply);
        }
    }

    /**
     * Adapts OkHttp's callback to the RPC Callback; retry is a one-shot flag consumed by
     * onFailure.
     */
    private static class ResponseReply implements com.squareup.okhttp.Callback {
        protected final Callback<Object> callback;
        private boolean retry;
        public ResponseReply(Callback<Object> c) {
            this.callback = c;
        }

        @Override
        public void onResponse(Response response) throws IOException {
            if (callback.isCancel()) {
                response.body().close();
            } else {
                // A 503 with an X-Maintenance header is reported as a ResultError with code "503",
                // without decoding the body.
                if (response.code() == 503 && response.header("X-Maintenance") != null) {
                    response.body().close();
                    callback.caught(new ResultError("503", "服务维护中，请稍后再试"), null);
                    return;
                }
                // The reply is decoded with the Cast named by the response's own dt header, which
                // can be null.
                Cast cast = CastFactory.getCastHasNull(response.header("dt"));
                byte[] body = response.body().bytes();
                try {
                    Object result = null;
                    if (response.isSuccessful()) {
                        // For Void the body is ignored and onSuccess receives null.
                        if (callback.getType() == Void.class) {
                            callback.onSuccess(result);
                        } else {
                            callback.onSuccess(cast.cast(body, callback.getType()));
                        }
                    } else {
                        // With a Cast the error body is decoded as a ResultError; without one, the
                        // HTTP status becomes the code and the body, read as UTF-8, the message.
                        if (cast != null) {
                            result = cast.cast(body, ResultError.class);
                            callback.caught((ResultError) result, null);
                        } else {
                            callback.caught(new ResultError("" + response.code(), body != null ? new String(body, "utf-8") : ""),
                                null);
                        }
                    }
                } catch (Exception e) {
                    callback.caught(null, e);
                }
            }
        }

        @Override
        public void onFailure(Request request, IOException e) {
            // A cancelled callback receives nothing.
            if (!callback.isCancel()) {
                // The flag is cleared before resending, so a second failure is reported through
                // caught instead of being retried.
                if (retry) {
                    retry = false;
                    HttpTransport.ask(request, this);
                    return;
                }
                callback.caught(null, e);
            }
        }
    }
}
