/*
 * Swaps Volley's internal network and delivery objects for the monitoring proxies, using
 * reflection on the default RequestQueue obtained from VolleyTools. install first replaces the
 * Network held by the queue and by each of its NetworkDispatchers with a ProxyVolleyNetwork. It
 * then replaces each dispatcher's ResponseDelivery with a ProxyVolleyDelivery, and each proxy
 * wraps the object it replaces, so the original behaviour is kept. Fields are found by their
 * private names, so if a Volley build lacks them the loops match nothing and nothing is changed.
 */
package com.lanrovan.android.monitorsdk.network;

import android.content.Context;

import com.android.volley.Network;
import com.android.volley.NetworkDispatcher;
import com.android.volley.RequestQueue;
import com.android.volley.ResponseDelivery;
import com.lanrovan.android.monitorsdk.config.MonitorConfig;
import com.lanrovan.lib.volleytools.VolleyTools;

import java.lang.reflect.Field;

/**
 * volley监听
 */

public class VolleyProxyInstaller {

    /**
     * This is set after both passes whether or not they succeeded, so a failed install is not
     * retried; the flag belongs to this instance, and another installer would wrap the already
     * wrapped fields again.
     */
    private volatile boolean installed;

    private MonitorConfig config;
    private Context context;

    public VolleyProxyInstaller(Context context,MonitorConfig config) {
        this.config = config;
        this.installed = false;
        this.context = context;
    }

    public void install() {
        if (!installed) {
            replaceNetwork();
            replaceDispatcherDelivery();
            installed = true;
        }
    }

    /**
     * 替换需要监听的成员属性
     */
    private void replaceDispatcherDelivery() {
        // A null queue leaves everything untouched.
        RequestQueue queue = VolleyTools.getDefaultRequestQueue();
        try {
            if (queue != null) {
                Class<?> clz = Class.forName("com.android.volley.RequestQueue");
                Field[] declaredFields = clz.getDeclaredFields();
                if (declaredFields != null && declaredFields.length > 0) {
                    for (int i = 0; i < declaredFields.length; i++) {
                        Field declaredField = declaredFields[i];
                        if ("mDispatchers".equals(declaredField.getName())) {
                            declaredField.setAccessible(true);
                            // The array is read once; only dispatchers present in it at this point
                            // get the proxy.
                            NetworkDispatcher[] fieldDs = (NetworkDispatcher[]) declaredField.get(queue);
                            if (fieldDs == null) {
                                return;
                            }
                            for (int index = 0; index < fieldDs.length; index++) {
                                NetworkDispatcher dispatcher = fieldDs[index];
                                Class<?> clzNet = Class.forName("com.android.volley.NetworkDispatcher");
                                Field[] fields = clzNet.getDeclaredFields();
                                if (fields != null && fields.length > 0) {
                                    for (int j = 0; j < fields.length; j++) {
                                        Field field = fields[j];
                                        if ("mDelivery".equals(field.getName())) {
                                            field.setAccessible(true);
                                            ResponseDelivery responseDelivery = (ResponseDelivery) field.
                                                    get(dispatcher);
                                            // The existing delivery becomes the proxy's delegate,
                                            // so responses and errors still reach it before any
                                            // netError report is made.
                                            ProxyVolleyDelivery proxyVolleyDelivery = new ProxyVolleyDelivery(context,responseDelivery, config);
                                            field.set(dispatcher, proxyVolleyDelivery);
                                            // Stops at the first field named mDelivery for this
                                            // dispatcher.
                                            break;
                                        }
                                    }
                                }
                            }
                            // Only the first field named mDispatchers is processed.
                            break;
                        }
                    }

                }
            }
        } catch (ClassNotFoundException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * Runs two passes over the same RequestQueue fields: the first wraps the queue's own mNetwork,
     * the second wraps each dispatcher's mNetwork. ClassNotFoundException and
     * IllegalAccessException are swallowed, so a failure midway keeps whatever was already
     * replaced.
     */
    private void replaceNetwork() {
        RequestQueue queue = VolleyTools.getDefaultRequestQueue();
        try {
            if (queue != null) {
                Class<?> clz = Class.forName("com.android.volley.RequestQueue");
                Field[] declaredFields = clz.getDeclaredFields();
                if (declaredFields != null && declaredFields.length > 0) {
                    for (int i = 0; i < declaredFields.length; i++) {
                        Field declaredField = declaredFields[i];
                        if ("mNetwork".equals(declaredField.getName())) {
                            declaredField.setAccessible(true);
                            Network network = (Network) declaredField.get(queue);
                            ProxyVolleyNetwork networkInstance = new ProxyVolleyNetwork(network,config);
                            // The queue's field is replaced as well as each dispatcher's, because
                            // every dispatcher holds its own Network reference that this swap does
                            // not reach.
                            declaredField.set(queue, networkInstance);
                            break;
                        }
                    }
                }
                if (declaredFields != null && declaredFields.length > 0) {
                    for (int i = 0; i < declaredFields.length; i++) {
                        Field declaredField = declaredFields[i];
                        if ("mDispatchers".equals(declaredField.getName())) {
                            declaredField.setAccessible(true);
                            NetworkDispatcher[] fieldDs = (NetworkDispatcher[]) declaredField.get(queue);
                            if (fieldDs == null) {
                                // Returning here after the first pass leaves the queue-level proxy
                                // installed while no dispatcher is wrapped.
                                return;
                            }
                            for (int index = 0; index < fieldDs.length; index++) {
                                NetworkDispatcher dispatcher = fieldDs[index];
                                Class<?> clzNet = Class.forName("com.android.volley.NetworkDispatcher");
                                Field[] fields = clzNet.getDeclaredFields();
                                if (fields != null && fields.length > 0) {
                                    for (int j = 0; j < fields.length; j++) {
                                        Field field = fields[j];
                                        if ("mNetwork".equals(field.getName())) {
                                            field.setAccessible(true);
                                            Network network = (Network) field.get(dispatcher);
                                            // A fresh proxy is made for each dispatcher, wrapping
                                            // that dispatcher's own Network, so requests run by
                                            // that dispatcher pass through this proxy to the
                                            // original network.
                                            ProxyVolleyNetwork networkInstance = new ProxyVolleyNetwork(network,config);
                                            field.set(dispatcher, networkInstance);
                                            break;
                                        }
                                    }

                                }
                            }
                            break;
                        }
                    }

                }
            }
        } catch (ClassNotFoundException e) {
        } catch (IllegalAccessException e) {
        }
    }
}
