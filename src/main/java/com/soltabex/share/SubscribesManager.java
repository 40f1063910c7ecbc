/*
 * Keeps at most one pending AuthResult subscriber under a single enum key, so code starting an
 * auth or share can hand it to the activity that later finishes the flow. Adding replaces any
 * earlier subscriber; removing returns it and empties the slot, or returns null.
 */
package com.soltabex.share;

import java.util.HashMap;

import rx.Subscriber;

public class SubscribesManager {

    private SubscribesManager(){
    }

    public static final SubscribesManager INSTANCE = new SubscribesManager();

    public static SubscribesManager getInstance(){
        return INSTANCE;
    }

    public synchronized void addSubscribe(Subscriber<? super AuthResult> subscriber) {
        subscribes.put(SubscribesType.SUBSCRIBES_TYPE_AUTH, subscriber);
    }

    public synchronized Subscriber<? super AuthResult> removeSubscribe() {
        return subscribes.remove(SubscribesType.SUBSCRIBES_TYPE_AUTH);
    }

    private enum SubscribesType {
        SUBSCRIBES_TYPE_AUTH
    }

    private final HashMap<SubscribesType, Subscriber<? super AuthResult>> subscribes = new HashMap<>();
}
