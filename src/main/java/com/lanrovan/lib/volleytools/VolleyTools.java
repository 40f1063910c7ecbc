/*
 * Builds and hands out Volley request queues for an Android app: one shared default queue,
 * per-screen queues tracked by weak reference, and a lazily created heavy-traffic queue for
 * downloads and multipart uploads that stops itself once idle. init must run first; it stores the
 * context, makes a main-looper Handler and starts the default queue. The default and per-screen
 * queues refuse DownloadRequest and MultiPartRequest, so those go only through
 * getHeavyTrafficQueue. The heavy queue tracks pending requests, and queue creation and each
 * finished request schedule a delayed check that stops and drops the queue after it has stayed
 * empty long enough. reset cancels and stops every queue it still knows of.
 */
package com.lanrovan.lib.volleytools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.lanrovan.lib.volleytools.toolbox.DownloadRequest;
import com.lanrovan.lib.volleytools.toolbox.HeavyTrafficHurlStack;
import com.lanrovan.lib.volleytools.toolbox.HeavyTrafficNetwork;
import com.lanrovan.lib.volleytools.toolbox.MultiPartRequest;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class VolleyTools {

    private static final String DEFAULT_CACHE_DIR = "volley";
    /**
     * Idle window in milliseconds (20 seconds). It is both the delay between stop checks and the
     * minimum time since the last finish before the heavy queue may stop.
     */
    private static final int HEAVY_TRAFFIC_KEEP_LIVE_TIME = 20 * 1000;
    private static Context mAppContext;
    private static RequestQueue mDefaultQueue;
    /**
     * Null until first requested, and null again after the stop check or reset drops it; read and
     * written under mQueueEditLock.
     */
    private static MonitoringRequestQueue mHeavyTrafficQueue;

    /**
     * Holds weak references, so the list does not keep per-screen queues alive; entries whose
     * queue was collected stay in the list until reset clears it.
     */
    private static final List<WeakReference<RequestQueue>> mQueueWRList = new ArrayList<WeakReference<RequestQueue>>();
    /**
     * Zero-length array used only as a monitor around changes to mDefaultQueue and
     * mHeavyTrafficQueue.
     */
    private static final byte[] mQueueEditLock = new byte[0];
    /**
     * Bound to the main looper in init, so every stop check runs on the main thread.
     */
    private static Handler mHandler;
    
    private VolleyTools() {
    }

    /**
     * init
     * 
     * @param context
     *            Application ctx
     */
    public static void init(Context context) {
        // Every queue made later is built from this stored context; newRequestQueue also uses it
        // instead of its own argument.
        mAppContext = context;
        mHandler = new Handler(context.getMainLooper());
        mDefaultQueue = newNormalRequestQueue(mAppContext, null, -1);
    }

    /**
     * 获取缺省的请求队列<br>
     * RequestQueue 使用的是 newNormalRequestQueue 缺省配置<br>
     * 
     * @return RequestQueue
     */
    public static RequestQueue getDefaultRequestQueue() {
        // Throws AssertionError if init has not run; reset replaces this queue, so a reference
        // held across reset points to a stopped queue.
        assertion(null != mAppContext, "VolleyTools must init!");
        return mDefaultQueue;
    }

    /**
     * 获取重流量请求队列<br>
     * 用户上传下载等耗时长的任务.<br>
     * 在处理完所有请求后一段时间会自动回收，请不要缓存返回的队列
     * 
     * @return RequestQueue
     */
    public static synchronized RequestQueue getHeavyTrafficQueue() {
        assertion(mAppContext != null, "VolleyTools must init!");
        synchronized (mQueueEditLock) {
            // Built on demand; after the stop check or reset sets the field to null, the next call
            // builds and starts a fresh queue.
            if (mHeavyTrafficQueue == null) {
                final MonitoringRequestQueue queue = newHeavyTrafficRequestQueue(mAppContext);
                mHeavyTrafficQueue = queue;
                // The queue's constructor registered its own listener first, and Volley calls
                // finished listeners in the order they were added, so the finished request has
                // already left the pending set when this check runs. The comparison with
                // mHeavyTrafficQueue ignores a queue that was already replaced.
                mHeavyTrafficQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener() {

                    @Override
                    public void onRequestFinished(Request request) {
                        synchronized (mQueueEditLock) {
                            if (queue == mHeavyTrafficQueue && queue.unExistRequest()) {
                                mHandler.postDelayed(stopHeavyTrafficQueueRunnable,
                                        HEAVY_TRAFFIC_KEEP_LIVE_TIME);
                            }
                        }
                    }
                });
                // The first check is posted on creation, so a queue that never receives a request
                // still stops.
                mHandler.postDelayed(stopHeavyTrafficQueueRunnable, HEAVY_TRAFFIC_KEEP_LIVE_TIME);
            }
            return mHeavyTrafficQueue ;
        }
    }

    /**
     * 生成新的请求队列<br>
     * UI界面推荐使用这种方式，当Activity退出时，此请求队列最好 stop 掉
     * 
     * @param context
     *            Application。
     * @return a started RequestQueue instance
     */
    public static RequestQueue newRequestQueue(Context context) {
        assertion(mAppContext != null, "VolleyTools must init!");
        RequestQueue q = newNormalRequestQueue(mAppContext, null, -1);
        synchronized (mQueueWRList) {
            // Only per-screen queues are recorded here; the default and heavy queues are reset
            // through their fields.
            mQueueWRList.add(new WeakReference<RequestQueue>(q));
        }
        return q; 
    }

    /**
     * 清理所有请求队列
     */
    public static void reset() {

        synchronized (mQueueEditLock) {
            if (mDefaultQueue != null) {
                // CancelRequestFilter matches every request, so all pending requests are cancelled
                // before the queue stops.
                mDefaultQueue.cancelAll(new CancelRequestFilter());
                mDefaultQueue.stop();
            }
            // A fresh default queue replaces the stopped one, so getDefaultRequestQueue keeps
            // working after reset.
            mDefaultQueue = newNormalRequestQueue(mAppContext, null, -1);
            if (mHeavyTrafficQueue != null) {
                mHeavyTrafficQueue.cancelAll(new CancelRequestFilter());
                mHeavyTrafficQueue.stop();
                // A stop check still posted on the Handler then finds null and does nothing; the
                // next getHeavyTrafficQueue builds a new queue.
                mHeavyTrafficQueue = null;
            }
        }

        // Taken after mQueueEditLock is released, so the per-screen queues are cleared in a
        // separate step.
        synchronized (mQueueWRList) {
            for (int i = 0; i < mQueueWRList.size(); i++) {
                WeakReference<RequestQueue> wr = mQueueWRList.get(i);
                if (wr != null) {
                    RequestQueue req = wr.get();
                    if (req != null) {
                        req.cancelAll(new CancelRequestFilter());
                        req.stop();
                    }
                }
            }
            mQueueWRList.clear();
        }
    }
    
    private static MonitoringRequestQueue newHeavyTrafficRequestQueue(Context context) {
        // The same "volley" directory under the app cache dir that the normal queues use.
        File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);

        String userAgent = "volley/0";
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // Falls back to "volley/0" when the package lookup fails. Only a pre-API-9 stack would
            // use it.
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // The app runs on API 9 and later only, so the HttpURLConnection-based stack is used.
        HttpStack stack = new HeavyTrafficHurlStack();

        Network network = new HeavyTrafficNetwork(stack);
        // A MonitoringRequestQueue is used so the stop checks can see when no heavy request is
        // pending.
        MonitoringRequestQueue queue = new MonitoringRequestQueue(new DiskBasedCache(cacheDir),
                network);

        // The overridden start also stamps lastFinishTime, so the idle window counts from
        // creation.
        queue.start();
        return queue;
    }

    /**
     * Creates a default instance of the worker pool and calls
     * {@link RequestQueue#start()} on it.
     * 
     * @param context
     *            A {@link Context} to use for creating the cache dir.
     * @param stack
     *            An {@link HttpStack} to use for the network, or null for default.
     * @param maxDiskCacheBytes
     *            The max instance disk cache size
     * @return A started {@link RequestQueue} instance.
     */
    private static RequestQueue newNormalRequestQueue(Context context, HttpStack stack,
            int maxDiskCacheBytes) {
        File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);

        String userAgent = "volley/0";
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (stack == null) {
            stack = new HurlStack();
        }

        Network network = new BasicNetwork(stack);
        RequestQueue queue;
        // Every caller here passes -1, which keeps DiskBasedCache's default size; a non-negative
        // value would cap the cache at that many bytes.
        if (maxDiskCacheBytes <= -1) {
            // No maximum size specified
            queue = new DestructRequestQueue(new DiskBasedCache(cacheDir), network);
        } else {
            // Disk cache size specified
            queue = new DestructRequestQueue(new DiskBasedCache(cacheDir, maxDiskCacheBytes),
                    network);
        }

        queue.start();

        return queue;
    }

    /**
     * Unlike Java's assert statement, this check runs whether or not JVM assertions are enabled.
     */
    private static void assertion(boolean flag, String errMsg) {
        if (!flag) {
            throw new AssertionError(errMsg);
        }
    }
    
    /**
     * Example: a queue created at 0 s posts a check for 20 s; a request added at 5 s finishes at
     * 15 s and posts another for 35 s. At 20 s the run removes the 35 s post, finds the set empty
     * but only 5 s idle, and reposts for 40 s; at 40 s, 25 s idle exceeds 20 s, so the queue stops
     * and the field becomes null.
     */
    private static Runnable stopHeavyTrafficQueueRunnable = new Runnable() {

        @Override
        public void run() {
            // This also drops any other pending posts of this runnable, so queued checks collapse
            // into one. The next check is scheduled by a later finished request, by a new queue,
            // or below when the queue is idle but not yet for long enough.
            mHandler.removeCallbacks(this);
            synchronized (mQueueEditLock) {
                if (mHeavyTrafficQueue != null && mHeavyTrafficQueue.isCanStop()) {
                    mHeavyTrafficQueue.stop();
                    mHeavyTrafficQueue = null;
                } else if (mHeavyTrafficQueue != null && mHeavyTrafficQueue.unExistRequest()) {
                    mHandler.postDelayed(this, HEAVY_TRAFFIC_KEEP_LIVE_TIME);
                }
            }
        }
    };
    
    /**
     * Records each added request in mRequestSet and removes it when Volley reports it finished;
     * lastFinishTime holds the time of the latest finish, or of start if nothing has finished
     * since.
     */
    private static class MonitoringRequestQueue extends RequestQueue {
        private HashSet<String> mRequestSet = new HashSet<String>();
        private long lastFinishTime = 0;

        public MonitoringRequestQueue(Cache cache, Network network) {
            super(cache, network);
            addRequestFinishedListener(new RequestFinishedListener() {

                @Override
                public void onRequestFinished(Request request) {
                    lastFinishTime = System.currentTimeMillis();
                    synchronized (mRequestSet) {
                        mRequestSet.remove(Integer.toHexString(request.hashCode()));
                    }
                }
            });
        }

        @Override
        public void start() {
            super.start();
            lastFinishTime = System.currentTimeMillis();
        }

        @Override
        public <T> Request<T> add(Request<T> request) {
            synchronized (mRequestSet) {
                // Entries are keyed by the request's hash code as a hex string, so two requests
                // with the same hash code share one entry.
                mRequestSet.add(Integer.toHexString(request.hashCode()));
            }
            return super.add(request);
        }

        public boolean unExistRequest() {
            synchronized (mRequestSet) {
                return mRequestSet.size() <= 0;
            }
        }
        
        public boolean isCanStop() {
            synchronized (mRequestSet) {
                // True only when no request is pending and more than 20000 ms passed since the
                // last finish or start. Math.abs also counts a clock that moved backwards as
                // elapsed time.
                return mRequestSet.size() <= 0 && Math.abs(System.currentTimeMillis() - lastFinishTime) > HEAVY_TRAFFIC_KEEP_LIVE_TIME;
            }
        }
        
    }

    /**
     * Used for the default and per-screen queues; it accepts every request type except the two
     * heavy ones.
     */
    private static class DestructRequestQueue extends RequestQueue {

        public DestructRequestQueue(Cache cache, Network network) {
            super(cache, network);
        }

        @Override
        public <T> Request<T> add(Request<T> request) {
            // Throws at add time, before the request reaches the queue.
            if (request instanceof DownloadRequest || request instanceof MultiPartRequest) {
                throw new RuntimeException(
                        "Heavy traffic task can't be add, you must use a HeavyTrafficQueue");
            } else {
                return super.add(request);
            }
        }
    }

    /**
     * Matches every request, so cancelAll with it empties a queue.
     */
    private static class CancelRequestFilter implements RequestQueue.RequestFilter {

        @Override
        public boolean apply(Request<?> request) {
            return true;
        }
    }

}
