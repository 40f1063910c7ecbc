/*
 * Pairs a single Handler thread with a lazily built thread pool. postDelayed wraps a Runnable in a
 * Message whose what field is the caller's type, so hasMessages and cancelMessages can find
 * pending work by that type. When the delay ends, the handler only passes the Runnable to the
 * pool, so the work itself runs on pool threads. submit skips the delay and goes to the pool
 * directly.
 */
package com.lanrovan.android.logsdk.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class BackgroundExecutor {

    private static int priority = Thread.MIN_PRIORITY;
    private static int corePoolSize = 2;
    private static int maxPoolSize = 10;
    private static int keepAliveSeconds = 60;
    private static final AtomicInteger threadCounter = new AtomicInteger();

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static ThreadPoolExecutor createExecutor(int priority, int corePoolSize, int maxPoolSize, int keepAliveSeconds, int queueCapacity) {
        BlockingQueue<Runnable> queue;
        // A capacity of zero or less gives an unbounded queue; getExecutor always passes 500.
        if (queueCapacity > 0) {
            queue = new LinkedBlockingQueue<Runnable>(queueCapacity);
        } else {
            queue = new LinkedBlockingQueue<Runnable>();
        }

        PriorityThreadFactory factory = new PriorityThreadFactory(priority);

        // With a bounded queue the pool keeps 2 threads until 500 tasks are waiting, and only then
        // grows toward 10. Once that is full too, DiscardOldestPolicy drops the oldest queued task
        // to admit the new one. Idle threads beyond 2 stop after 60 seconds.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS,
                queue,
                factory,
                new ThreadPoolExecutor.DiscardOldestPolicy());

        return executor;
    }

    private static ThreadPoolExecutor executor;

    private static synchronized ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            executor = createExecutor(priority, corePoolSize, maxPoolSize, keepAliveSeconds, 500);
        }
        return executor;
    }

    static class PriorityThreadFactory implements ThreadFactory {

        private int priority;

        public PriorityThreadFactory(int priority) {
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // Threads are named Monitor:0, Monitor:1 and so on, from one counter shared by all
            // factories, and run at minimum priority.
            int suffix = threadCounter.getAndIncrement();
            Thread thread = new Thread(runnable, "Monitor:" + suffix);
            thread.setPriority(priority);
            return thread;
        }
    }

    public static BackgroundExecutor instance;

    public static synchronized BackgroundExecutor getInstance() {
        if (instance == null) {
            instance = new BackgroundExecutor();
        }
        return instance;
    }

    private HandlerThread handlerThread = new HandlerThread("Monitor");

    private Handler handler;

    private BackgroundExecutor() {
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    // Messages without a Runnable payload are ignored, and pool rejections and
                    // other errors are swallowed.
                    if (msg.obj == null) {
                        return;
                    }

                    if (msg.obj instanceof Runnable) {
                        getExecutor().submit((Runnable) msg.obj);
                    }
                } catch (Throwable e) {
                }
            }
        };
    }

    public final void postDelayed(int type, Runnable runnable, long millis) {
        try {
            Message msg = Message.obtain(handler, type);
            msg.obj = runnable;
            handler.sendMessageDelayed(msg, millis);
        } catch (Exception e) {
        }
    }

    /**
     * Removes only messages still waiting; a Runnable already passed to the pool runs regardless.
     */
    public final void cancelMessages(int type) {
        handler.removeMessages(type);
    }

    public final boolean hasMessages(int type) {
        return handler.hasMessages(type);
    }

    public void submit(Runnable runnable) {
        try {
            getExecutor().submit(runnable);
        } catch (Throwable e) {
        }
    }
}
