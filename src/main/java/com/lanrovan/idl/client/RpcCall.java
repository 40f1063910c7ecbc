package com.lanrovan.idl.client;

import com.d.auth.f;
import com.d.auth.r;
import com.d.auth.u;
import com.d.auth.v;
import com.d.auth.w;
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
        if (types.length == 0) {
            throw new IllegalArgumentException("RequestHandler should be the last parameter at: " + method.getName());
        }
        if (!Callback.class.isAssignableFrom(types[types.length - 1])) {
            throw new IllegalArgumentException("RequestHandler should be the last parameter at: " + method.getName());
        }
        Callback<Object> callback = (Callback<Object>) args[types.length - 1];
        try {
            //init request builder with url
            callback.setRequestBuilder(HttpTransport.builder(url(method)));

            //construct custom request by request context
            callback.getRequestFilterChain().filterBefore(callback);

            //set request body
            u.a_2 builder = writePack(callback.getRequestBuilder(), args);
            callback.setRequestBuilder(builder);

            //filter after writePack
            callback.getRequestFilterChain().filterAfter(callback);

            //do request using okhttp
            call(callback.getRequestBuilder().a(), new ResponseReply(callback),
                method.isAnnotationPresent(Retry.class));
        } catch (Exception e) {
            callback.caught(null, e);
        }

        return null;
    }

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
    protected u.a_2 writePack(u.a_2 builder, Object[] args) throws Exception{
        if (args != null && args.length > 1) {
            //remove last argument(Callback)
            Object[] objects = new Object[args.length - 1];
            for (int i = 0; i < objects.length; i++) {
                objects[i] = args[i];
            }
            u url = builder.a();
            byte[] body = CastFactory.getCast(url.a("dt")).cast(objects, false);
            v requestBody = v.a(r.a("application/octet-stream"), body);
            builder.a("POST", requestBody);

            //url后缀签名计算
            String signatureData = null;
            String url2 = url.c();
            int index = url2.lastIndexOf("/r/");
            if (index != -1) {
                signatureData = url2.substring(index);
            } else {
                throw new Exception("request error");
            }

            String sign = MD5Util.checkSum(signatureData.getBytes(), body);
            if (sign == null) {
                throw new Exception("request error");
            }
            builder.b("sign", sign);
        }

        return builder;
    }

    private void call(u request, ResponseReply reply, boolean need) {
        if (!reply.callback.isCancel()) {
            HttpTransport.ask(request, reply);
        }
    }

    private static class ResponseReply implements f {
        protected final Callback<Object> callback;
        public ResponseReply(Callback<Object> c) {
            this.callback = c;
        }

        @Override
        public void onResponse(w response) throws IOException {
            if (!callback.isCancel()) {
                if (response.c() == 503 && response.a("X-Maintenance") != null) {
                    callback.caught(new ResultError("503", "服务维护中，请稍后再试"), null);
                    return;
                }
                Cast cast = CastFactory.getCastHasNull(response.a("dt"));
                byte[] body = response.g().c();
                try {
                    Object result = null;
                    if (response.d()) {
                        if (callback.getType() == Void.class) {
                            callback.onSuccess(result);
                        } else {
                            callback.onSuccess(cast.cast(body, callback.getType()));
                        }
                    } else {
                        if (cast != null) {
                            result = cast.cast(body, ResultError.class);
                            callback.caught((ResultError) result, null);
                        } else {
                            callback.caught(new ResultError("" + response.c(), body != null ? new String(body, "utf-8") : ""),
                                null);
                        }
                    }
                } catch (Exception e) {
                    callback.caught(null, e);
                }
            }
        }

        @Override
        public void onFailure(u request, IOException e) {
            if (!callback.isCancel()) {
                callback.caught(null, e);
            }
        }
    }
}
