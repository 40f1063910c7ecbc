/*
 * Creates and caches one dynamic proxy per service interface, each backed by an RpcCall bound to
 * the app name from the interface's AppName annotation.
 */
package com.lanrovan.idl.client;

import com.lanrovan.idl.AppName;
import com.lanrovan.idl.service.SClient;

import java.lang.reflect.Proxy;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ServiceFactory {
    private static final ConcurrentMap<Class<?>, Object> proxyCache = new ConcurrentHashMap<Class<?>, Object>();

    private ServiceFactory() { }

    public static <T> T get(Class<T> serviceClass) {
        // The whole lookup runs under a lock on the cache, so two threads asking for the same
        // class cannot create two proxies.
        synchronized (ServiceFactory.proxyCache) {
            Object proxy = ServiceFactory.proxyCache.get(serviceClass);
            if (proxy == null) {
                // Only interfaces extending SClient are accepted, since Proxy can implement
                // interfaces only.
                if (!serviceClass.isInterface()) {
                    throw new IllegalArgumentException("Not a interface: " + serviceClass);
                }
                if (!SClient.class.isAssignableFrom(serviceClass)) {
                    throw new IllegalArgumentException("Not a RPC client interface: " + serviceClass);
                }
                // create proxy
                String appName = null;
                // Without an AppName annotation appName stays null; the proxy is still created,
                // but each call then fails in RpcCall.url and is reported through the callback.
                AppName annotation = serviceClass.getAnnotation(AppName.class);
                if (annotation != null) {
                    appName = annotation.value();
                }
                proxy = Proxy.newProxyInstance(serviceClass.getClassLoader(), new Class[] {serviceClass},
                    new RpcCall(appName));
                ServiceFactory.proxyCache.put(serviceClass, proxy);
            }
            return (T) proxy;
        }
    }

}
