/*
 * Collects runtime performance data for an Android app and reports app boot time, first page-load
 * time, lag, FPS and ANR events through ReporterManager. Lifecycle callbacks from the lifecycle
 * monitor passed to the constructor run on the main thread. They keep foreground and background
 * state, per-activity page-load flags and an idle detector on the main message queue. A monitor
 * HandlerThread samples CPU (cpuInfo, /proc/<pid>/sched, DDM thread stats) and memory on an
 * interval that depends on the scores. It also runs a watchdog that pings a main-thread handler,
 * queues an ANR report when the heartbeat stalls while a ping is pending, and goes to sleep after
 * five minutes in background. A probe HandlerThread captures main-thread stacks every 200 ms for
 * lag reports; the threads share plain and volatile fields, chiefly lastActiveTime, and the
 * handler-driven work begins only after startMonitor.
 */
package com.lanrovan.android.monitorsdk.performance;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.lanrovan.android.monitorsdk.ActivityLifecycleMonitor;
import com.lanrovan.android.monitorsdk.CrashHandler;
import com.lanrovan.android.monitorsdk.MonitorManager;
import com.lanrovan.android.monitorsdk.anr.AnrError;
import com.lanrovan.android.monitorsdk.data.ReportStatus;
import com.lanrovan.android.monitorsdk.data.MonitorType;
import com.lanrovan.android.monitorsdk.data.ReportData;
import com.lanrovan.android.monitorsdk.data.ReportField;
import com.lanrovan.android.monitorsdk.lifecycle.ActivityLifecycleListener;
import com.lanrovan.android.monitorsdk.performance.stat.CpuStat;
import com.lanrovan.android.monitorsdk.performance.stat.FpsStat;
import com.lanrovan.android.monitorsdk.performance.a.MemoryInfo;
import com.lanrovan.android.monitorsdk.performance.a.PerfSnapshot;
import com.lanrovan.android.monitorsdk.performance.a.ScreenSize;
import com.lanrovan.android.monitorsdk.reporter.ReporterManager;
import com.lanrovan.android.monitorsdk.g.LogUtil;
import com.lanrovan.android.monitorsdk.g.MonitorGlobals;
import com.lanrovan.android.monitorsdk.g.ReportUtils;
import com.lanrovan.lib.common.sdk.SdkManager;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 性能数据收集主类
 * </P>
 */
public class PerformanceMonitor implements ActivityLifecycleListener {

    /**
     * Built by the constructor as MonitorManager.appDataPath plus "/OnlineMonitor" and created
     * with mkdir when absent; it stays null when appDataPath is null, and being static it is set
     * by the last monitor constructed.
     */
    public static String logDir;

    private static final String TAG = PerformanceMonitor.class.getSimpleName();

    /**
     * 触摸时与帧相关得分比较的阈值
     */
    public static int scoreThreshold = 20;

    public static int sdkVersion = android.os.Build.VERSION.SDK_INT;

    /**
     * 下调优先级偏移量
     */
    public static int priorityOffset = 0;

    /**
     * Size of the list from getRunningServices(200), so it cannot exceed 200; set in
     * collectProcessInfo.
     */
    public int runningServiceCount;

    /**
     * Integer mean of the positive system scores gathered since removeIdleHandler last cleared the
     * sum and count; e.g. scores 70 and 81 give 151 / 2 = 75.
     */
    public short sysScoreAvg;

    /**
     * Last level passed to onTrimMemory; onForeground resets it to 0 only when it equals
     * TRIM_MEMORY_UI_HIDDEN, so other trim levels remain after a return to foreground.
     */
    public int trimLevel;

    public long lastStatTime;

    /**
     * Time of the last full sampling pass in message 2; removeIdleHandler zeroes it so the first
     * pass after a pause is not held back by the interval test.
     */
    public long lastCheckTime;

    /**
     * Creation time of the current activity; the idle handler subtracts it to turn absolute idle
     * times into offsets while resumed is true.
     */
    public long activityStartTime;

    /**
     * Pixel height read by initStatusBarHeight; 0 means not yet read, and 75 is stored when the
     * reflective lookup fails.
     */
    public int statusBarHeight;

    /**
     * CPU等待相关指标
     */
    public boolean schedUnreadable;

    /**
     * waitSum from the previous readSchedStats pass, copied just before the file is parsed again,
     * so waitSum - prevWaitSum is the wait added between two passes.
     */
    public float prevWaitSum;

    /**
     * The sched fields hold the last value parsed from /proc/<pid>/sched; float-valued entries are
     * truncated to whole numbers before storing, and a field keeps its old value when its line is
     * absent.
     */
    public float waitSum;

    public float prevSumExecRuntime;

    public float sumExecRuntime;

    public float waitMax;

    public float waitCount;

    public int iowaitSum;

    public int iowaitCount;

    /**
     * avg_per_cpu from the sched file, kept with its fraction; reaching its line ends parsing.
     */
    public float avgPerCpu;

    /**
     * Baselines filled on the first successful sched read, while baselineIoWaitSum is still -1,
     * and not changed afterwards in this class.
     */
    public int baselineIoWaitCount;

    public float baselineAvgPerCpu;

    /**
     * Starts as the first iowait_count read; markPaused later replaces it, and collectCpuStats
     * copies it into ioWaitStart when a new sampling window opens.
     */
    public int ioWaitBaseline;

    /**
     * Like ioWaitBaseline: the first avg_per_cpu read, then the window average avgCpu at each
     * pause, copied into cpuStart when the next window opens.
     */
    public float cpuBaseline;

    /**
     * iowaitSum as it stood before the current collectCpuStats pass reread the sched file; it is
     * summed into sumIoWaitSum for the window average.
     */
    public int lastIoWaitSum;

    public int lastIoWaitCount;

    /**
     * CPU相关指标
     */
    public float[] cpuLoads;

    /**
     * System CPU time from cpuInfo truncated to int; lastSysTime is seeded with it on the first
     * pass and follows it after every pass.
     */
    public int curSysTime;

    public int lastSysTime;

    /**
     * procTime is this pass's process CPU time from cpuInfo and prevProcTime the value from the
     * pass before; removeIdleHandler zeroes prevProcTime.
     */
    public int prevProcTime;

    public int procTime;

    /**
     * Samples taken in the current window. At 0, collectCpuStats clears the sums and copies the
     * baselines; removeIdleHandler sets it back to 0 on every pause, so each visible period starts
     * a fresh window.
     */
    public int sampleCount;

    /**
     * Window sums behind the averages; each average divides by sampleCount + 1, the count
     * including the sample just added.
     */
    public int sumSysCpu;

    public int sumPidCpu;

    public int sumIoWait;

    public int ioWaitSnapshot;

    /**
     * Window starting points copied from cpuBaseline and ioWaitBaseline when sampleCount is 0;
     * cpuStart also serves as the first sample's average.
     */
    public float cpuStart;

    public int ioWaitStart;

    /**
     * Background samples in the current window whose pidCpu reached MonitorManager.defaultLimit;
     * reaching MonitorManager.retryLimit sets cpuStat.overloaded.
     */
    public int overloadCount;

    /**
     * Latest system-wide and own-process CPU percentages copied from cpuInfo.
     */
    public int sysCpu;

    public int pidCpu;

    public int sumIoWaitSum;

    public float sumAvgCpu;

    /**
     * Window averages; on a window's first sample they equal that sample, except that avgCpu takes
     * cpuStart and avgIoWaitSum takes ioWaitSnapshot.
     */
    public int avgSysCpu;

    public int avgPidCpu;

    public int avgIoWait;

    public int avgIoWaitSum;

    public float avgCpu;

    /**
     * Samples in which cpuInfo.ioWaitTime was above 0; resetIdleTimes clears it when an activity
     * is created or resumes after a pause.
     */
    public int cpuBusyCount;

    /**
     * Highest process CPU percentage seen, with the activity current at that moment;
     * removeIdleHandler does not clear these, so they span the object's lifetime.
     */
    public int peakPidCpu;

    public String peakActivityName;

    public String currentActivityName;

    /**
     * Highest system CPU percentage seen; like peakPidCpu it survives pauses.
     */
    public int peakSysCpu;

    /**
     * Thread count and blocked-thread count from the last readThreadStats pass; the blocked count
     * restarts at 0 on each pass that reads a header.
     */
    public int threadCount;

    public int blockedThreadCount;
    public float threadLoad;
    public int threadCountBase;
    public int schedCount;
    public int schedCountBase;
    public int messageBacklog;
    public int cpuSwitches;

    /**
     * Running maxima of curSysTime, threadCount and blockedThreadCount, updated at the end of
     * every collectCpuStats pass.
     */
    public double peakSysTime;

    public double peakThreadCount;

    public double peakBlockedCount;

    /**
     * 内存相关指标
     */
    public long freeHeapMb;

    /**
     * Heap figures in whole megabytes from Runtime and Debug, truncated by integer division;
     * usedHeapMb is totalHeapMb - freeHeapMb.
     */
    public long totalHeapMb;

    public long usedHeapMb;

    public long nativeHeapMb;

    public long nativeAllocMb;

    /**
     * Debug.getPss reports kilobytes, so one division by 1024 gives megabytes.
     */
    public long pssMb;

    /**
     * Heap limit minus the current Java heap size, e.g. 256 - 180 = 76 MB.
     */
    public int heapRemainMb;

    /**
     * Java heap size as a percentage of heapLimitMb, e.g. 180 * 100 / 256 = 70.
     */
    public long heapUsedPercent;

    /**
     * GC counters: ART runtime stats on API 23 and up; below that both counts take the global GC
     * invocation count and blockingGcTime is left unchanged.
     */
    public int gcCount;

    public int blockingGcCount;

    public long blockingGcTime;

    /**
     * -1 means no GC baseline yet; the first collectMemoryStats pass fills all three bases, and
     * removeIdleHandler moves them to the current counters so memoryStat.gcCountDelta counts
     * collections since the last pause.
     */
    public int gcBlockingBase = -1;

    public int gcCountBase;

    public long gcTimeBase;

    /**
     * Reset to 0 on each ACTION_DOWN and raised by onTouchCount, so it counts touch callbacks
     * since the last finger-down.
     */
    public short touchCount;

    /**
     * SM相关
     */
    public FpsMonitor fpsMonitor;

    /**
     * 通过计算得出的各种得分以及数据采集的相关属性
     */
    private int sysScoreSum;

    /**
     * Integer mean of positive process scores since the last pause; it is still 0 when the
     * constructor calls applyScoreThresholds, which sends that call to its fallback branch.
     */
    private short processScoreAvg;

    /**
     * Latest process score; addScoreFields reports this value, not the mean.
     */
    private short processScore;

    /**
     * 0 means no minimum yet; the first positive score fills it.
     */
    private short processScoreMin;

    private int scoreCount;

    private int processScoreSum;

    private short processScoreMax;

    /**
     * 卡顿相关
     */
    private volatile long lagStackTime;

    /**
     * App启动时间记录
     */
    private boolean bootRecorded;

    /**
     * Index into MonitorManager.launcherActivities of the name expected for the next created
     * activity; it rises by one on each creation while boot tracking is open.
     */
    private int launcherIndex;

    /**
     * Queue of the thread that delivered the first onActivityCreated, the main thread; the idle
     * handler is added to and removed from it.
     */
    private MessageQueue messageQueue;

    /**
     * Weak so the monitor does not hold the printer; message 2 builds and installs a new printer
     * when the reference has been cleared.
     */
    private volatile WeakReference<ProxyPrinter> proxyPrinterRef;

    /**
     * Latest stack captured by the probe thread; reportLag attaches it only when lagStackTime
     * falls inside the lag.
     */
    private volatile AnrError anrStackSource;

    /**
     * Set by the monitor thread when it pings the main thread with message 5; the main thread
     * clears it when it handles the ping within 5000 ms of lastActiveTime.
     */
    private volatile boolean anrPending;

    /**
     * Pings sent by the watchdog, with -1 meaning stopped: message 5 stops it once the count
     * passes 2, message 8 stops it in background, and scheduleAnrCheck restarts it from 0 on a
     * touch.
     */
    private volatile int anrCheckCount;

    /**
     * Bound to the main looper because onActivityCreated creates it; it re-adds the idle handler,
     * answers watchdog pings and retries startMonitoring.
     */
    private Handler mainHandler;

    /**
     * Set by message 11 after five minutes in background; while set, message 2 samples nothing,
     * and onForeground clears it, re-registers callbacks and restarts monitoring.
     */
    private boolean fullyBackground;

    /**
     * Becomes true once a 1000 ms idle span is seen for the current activity; creation and resume
     * after a pause set it back to false.
     */
    private boolean idleChecked;

    /**
     * idleStartTime advances in steps of at least 100 ms while the queue keeps going idle, and
     * idleLastTime marks where the span began; both are 0 before the first idle callback.
     */
    private long idleStartTime;

    private long idleLastTime;

    /**
     * Time of the last onActivityResumed, used as the origin for idle offsets when resumed is
     * false.
     */
    private long resumeTime;

    /**
     * Importance of this app's process as found by collectProcessInfo; anything but
     * IMPORTANCE_FOREGROUND makes create and resume trigger an immediate background check (message
     * 8).
     */
    private int processImportance;

    /**
     * Latest system score; sysScoreInit holds the first positive one and, while 0, tells
     * updateDeviceScore to seed min and max.
     */
    private short systemScore;

    private short sysScoreInit;

    private short sysScoreMin;

    private short sysScoreMax;

    private int sysScoreCount;

    /**
     * Hardware score computed once, while it is 0; it selects the lag cut-offs in reportLag and
     * the tiers in applyScoreThresholds.
     */
    public short deviceScore;

    /**
     * Heartbeat shared by all threads: touches, several lifecycle events, memory callbacks and the
     * main-thread ping set it to the current time, and a gap above 5000 ms while a ping is pending
     * counts as a hang.
     */
    public volatile long lastActiveTime;

    /**
     * 上下文引用
     */
    public volatile Context appContextRef;

    /**
     * Both stay null until their HandlerThread runs onLooperPrepared; the lifecycle callbacks test
     * monitorHandler for null before posting.
     */
    public Handler monitorHandler;

    public Handler probeHandler;

    /**
     * Set when the lifecycle monitor's started count is 0 in onActivityStopped and cleared by
     * onForeground; it triples the sampling interval and halts the watchdog ping and the probe
     * capture.
     */
    public volatile boolean inBackground;

    /**
     * Size of getRunningAppProcesses, replaced on API 23 and up by the count of numeric /proc
     * entries of five or more characters.
     */
    public int runningProcessCount;

    /**
     * 进程相关指标
     */
    public int pid = android.os.Process.myPid();

    /**
     * Reused for every getMemoryInfo call.
     */
    private ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

    private MemoryInfo memoryStat = new MemoryInfo();

    /**
     * Carries the current and average I/O wait time in its width and height fields.
     */
    private ScreenSize ioStat = new ScreenSize();

    private CpuStat cpuStat = new CpuStat();

    /**
     * Started by startMonitor; their handlers exist only once each looper is prepared.
     */
    protected MonitorThread monitorThread = new MonitorThread(TAG, android.os.Process.THREAD_PRIORITY_DEFAULT);

    protected ProbeThread probeThread = new ProbeThread(TAG, android.os.Process.THREAD_PRIORITY_DEFAULT);

    /**
     * Registered with the application context by registerCallbacks and unregistered by message 11.
     */
    private ComponentCallbacks memoryCallbacks = new MemoryCallbacks();

    /**
     * The constructor copies CPU max frequency, total memory and CPU count into it.
     */
    PerfSnapshot statCollector = new PerfSnapshot();

    /**
     * Detects when the main thread settles after an activity appears. Each call returns false so
     * the queue drops the handler, and while not done message 1 adds it back after 10 ms. Example:
     * first idle at 0 ms sets both times to 0; later callbacks move idleStartTime to about 100,
     * 200 and so on; once it is 1000 ms past idleLastTime the span counts as idle, both times
     * become offsets and a sample is requested 200 ms later.
     */
    MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
        @Override
        public boolean queueIdle() {
            if (!idleChecked) {
                long curTime = System.currentTimeMillis();
                lastActiveTime = curTime;
                // The first idle callback for this activity opens the span.
                if (idleStartTime == 0) {
                    idleStartTime = curTime;
                    idleLastTime = curTime;
                } else if (curTime - idleStartTime >= 100) {
                    idleStartTime = curTime;
                }
                // A span of 1000 ms or more ends the check; the pending re-add (message 1) is
                // cancelled so the handler stays off the queue.
                if ((idleStartTime - idleLastTime) >= 1000) {
                    mainHandler.removeMessages(1);
                    // Offsets are taken from the resume time when resumed is false and from
                    // activity creation otherwise.
                    if (!resumed) {
                        //Activity暂停
                        idleStartTime = idleStartTime - resumeTime;
                        idleLastTime = idleLastTime - resumeTime;
                    } else {
                        idleStartTime = idleStartTime - activityStartTime;
                        idleLastTime = idleLastTime - activityStartTime;
                    }
                    idleChecked = true;
                    LogUtil.debug(TAG, "idle");
                    if (monitorHandler != null) {
                        monitorHandler.sendEmptyMessageDelayed(2, 200);
                    }
                }

                else {
                    // Not idle long enough yet: add the handler back in 10 ms through message 1.
                    mainHandler.sendEmptyMessageDelayed(1, 10);
                }
                return false;
            }

            // Reached only after idleChecked is true; returning true keeps the handler registered,
            // and it does nothing more.
            return true;
        }
    };

    /**
     * -1 until collectProcessInfo first runs, after which it keeps that first process count.
     */
    private int runningAppCount = -1;

    /**
     * 卡顿检测的阈值
     */
    int lagThresholdLow = 100;

    /**
     * 数据采集的间隔,毫秒为单位
     */
    int checkIntervalMs = 2000;

    /**
     * -1 until the first activity creation of the process stores its time here.
     */
    private long lastBootTime = -1;

    /**
     * Milliseconds after MonitorManager.startTimeMillis within which the first activity must be
     * created for reportEnabled to be switched on; applyScoreThresholds raises it in its lower
     * tiers.
     */
    private long bootTimeLimit = 1000;

    /**
     * Caches a true result of allActivitiesReady so the flag array is scanned only until it first
     * passes.
     */
    private boolean bootAllDone = false;

    /**
     * Set true on activity creation and false on pause.
     */
    public boolean resumed = true;

    /**
     * -1 marks the sched baselines as not yet taken.
     */
    public int baselineIoWaitSum = -1;

    /**
     * CPU reader for this pid; the constructor copies cpuCount into it before its first refresh.
     */
    public CpuInfo cpuInfo = new CpuInfo(android.os.Process.myPid());

    public boolean cpuSnapshotTaken = false;

    /**
     * Page-load state per activity class name. A first creation stores enabled and uploaded as
     * true, letting onActivityStarted attach one focus listener; a later creation of the same
     * class stores both as false, so only the first instance of each class is measured.
     */
    private Map<String, ReportStatus> componentInfos = new HashMap<String, ReportStatus>();

    /**
     * Gates the probe thread's 200 ms stack capture; message 11 turns it off.
     */
    public volatile boolean anrCheckEnabled = false;

    /**
     * Application context given to the constructor; registerCallbacks replaces it with
     * appContextRef.
     */
    private volatile Context appContext;

    /**
     * Its startedCount tells onActivityStopped when no activity is left started.
     */
    public ActivityLifecycleMonitor lifecycleCallback;

    public HardWareInfoGetterImpl hardwareInfo;

    private PerformanceScore scoreCalculator;

    /**
     * Found by reflection on the DDM class; null when the lookup fails, and readThreadStats then
     * returns at once.
     */
    private Method threadStatsMethod;

    /**
     * 设备信息
     */
    public short cpuCount;

    public float cpuMaxHz;

    private ActivityManager activityManager;

    public int memoryClass;

    public int largeMemoryClass;

    public String glEsVersion;

    /**
     * Per-app heap limit in MB: largeMemoryClass when MonitorManager.isLargeHeap is set, otherwise
     * memoryClass. collectMemoryStats divides by it, so it must be non-zero before that runs.
     */
    public int heapLimitMb;

    public long totalMemMb;

    public long availMemMb;

    public boolean lowMemory;

    /**
     * Builds an instance with no context, no lifecycle observer and no device readings; only the
     * field initialisers run.
     */
    public PerformanceMonitor() {

    }

    /**
     * Wires the monitor into the app and takes first readings: it registers with the lifecycle
     * monitor, prepares the log directory, helpers and reflective thread-stats access, then, if an
     * ActivityManager is available, reads CPU, processes and memory and derives scores and
     * thresholds. The threads are not started here.
     */
    public PerformanceMonitor(Application app, ActivityLifecycleMonitor activityLifeCycleCallback) {
        appContext = app;
        // CrashHandler.guardMainLooper receives this monitor and a Runnable that installs a
        // ProxyPrinter as the main looper's message logger; a FileNotFoundException from the
        // printer leaves logging as it was.
        new CrashHandler().guardMainLooper(this, new Runnable() {
            @Override
            public void run() {
                try {
                    ProxyPrinter printer = new ProxyPrinter(PerformanceMonitor.this);
                    Looper.getMainLooper().setMessageLogging(printer);
                    proxyPrinterRef = new WeakReference<ProxyPrinter>(printer);
                } catch (FileNotFoundException ex) {

                }
            }
        });
        this.lifecycleCallback = activityLifeCycleCallback;
        this.lifecycleCallback.addObserver(this);

        if (null != MonitorManager.appDataPath) {
            logDir = MonitorManager.appDataPath + "/" + "OnlineMonitor";
            File logDirFile = new File(logDir);
            if (!logDirFile.exists()) {
                logDirFile.mkdir();
            }
        }

        // Created before the device reads below, which call into hardwareInfo.
        if (null == hardwareInfo) {
            hardwareInfo = new HardWareInfoGetterImpl(this, appContext);
        }

        if (null == scoreCalculator) {
            scoreCalculator = new PerformanceScore();
        }
        // Any lookup failure is ignored and leaves threadStatsMethod null.
        try {
            Class<?> ddmClazz = Class.forName("org.apache.harmony.dalvik.ddmc.DdmVmInternal");
            threadStatsMethod = ddmClazz.getMethod("getThreadStats");
        } catch (Exception ex) {
        }

        // Device figures go into statCollector under its own field names: fps takes the max CPU
        // frequency, usedMemory the total memory and pageCount the CPU count.
        cpuCount = (short) hardwareInfo.getCpuCount();
        cpuMaxHz = hardwareInfo.getCpuMaxFreq();
        statCollector.fps = cpuMaxHz;
        long memorySize = hardwareInfo.getTotalMemory();
        statCollector.usedMemory = memorySize;
        statCollector.pageCount = cpuCount;
        memoryCallbacks = new MemoryCallbacks();
        activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);

        // cpuInfo needs the CPU count before its first refresh, so it is copied in first.
        if (activityManager != null) {
            cpuInfo.cpuCount = cpuCount;
            cpuInfo.refresh();
            collectProcessInfo();
            collectCpuStats();

            activityManager.getMemoryInfo(memoryInfo);
            memoryClass = activityManager.getMemoryClass();
            largeMemoryClass = activityManager.getLargeMemoryClass();
            glEsVersion = activityManager.getDeviceConfigurationInfo().getGlEsVersion();

            if (MonitorManager.isLargeHeap) {
                heapLimitMb = largeMemoryClass;
            } else {
                heapLimitMb = memoryClass;
            }

            //获取总运行内存
            if (sdkVersion >= 16) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        totalMemMb = (memoryInfo.totalMem / 1024 / 1024);
                    }
                } catch (Throwable e) {
                    totalMemMb = readTotalMemory();
                }
            } else {
                totalMemMb = readTotalMemory();
            }

            availMemMb = memoryInfo.availMem / 1024 / 1024;
            lowMemory = memoryInfo.lowMemory;
            memoryStat.maxCanUseMemory = heapLimitMb;
            statCollector.totalMemory = totalMemMb;

            // Scores are computed before thresholds because applyScoreThresholds reads them.
            // processScoreAvg is still 0 here, so this call always lands in the fallback branch:
            // lagThresholdLow 300, checkIntervalMs 6000, bootTimeLimit 2000.
            updateDeviceScore();
            applyScoreThresholds();
        }
    }

    /**
     * Forwards the text with the application context to MonitorGlobals.postNotice.
     */
    public void postNotice(String s) {
        MonitorGlobals.postNotice(appContext, s);
    }

    /**
     * Picks lag threshold, sampling interval and boot limit from the device score, the latest
     * system score and the mean process score; the first matching tier wins. Example: 88, 75 and
     * 72 fail the first tier on the system score and match the second, giving 100 and 3500, with
     * bootTimeLimit unchanged. Only the third tier and below set bootTimeLimit.
     */
    private void applyScoreThresholds() {
        if (deviceScore >= 85 && systemScore >= 85 && processScoreAvg >= 70) {
            lagThresholdLow = 80;
            checkIntervalMs = 3000;
        } else if (deviceScore >= 85 && systemScore >= 70 && processScoreAvg >= 70) {
            lagThresholdLow = 100;
            checkIntervalMs = 3500;
        } else if (deviceScore >= 60 && systemScore >= 70 && processScoreAvg >= 70) {
            lagThresholdLow = 200;
            checkIntervalMs = 4000;
            bootTimeLimit = 1200;
        } else if (deviceScore >= 60 && systemScore >= 60 && processScoreAvg >= 60) {
            lagThresholdLow = 250;
            checkIntervalMs = 4500;
            bootTimeLimit = 1200;
        } else if (deviceScore >= 50 && systemScore > 60 && processScoreAvg > 60) {
            lagThresholdLow = 250;
            checkIntervalMs = 5000;
            bootTimeLimit = 1500;
        } else if (deviceScore >= 50 && systemScore >= 60 && processScoreAvg >= 60) {
            lagThresholdLow = 300;
            checkIntervalMs = 5500;
            bootTimeLimit = 1500;
        } else {
            // When no tier matches but the first system score and the mean process score both
            // exceed 50, the current values are kept.
            if (sysScoreInit > 50 && processScoreAvg > 50) {
                return;
            }
            lagThresholdLow = 300;
            checkIntervalMs = 6000;
            bootTimeLimit = 2000;
        }
    }

    /**
     * Reads only the first line of /proc/meminfo, expected as "MemTotal: <n> kB", strips label,
     * unit and spaces, and converts kB to MB. Example: "MemTotal:  3891236 kB" gives 3891236 /
     * 1024 = 3800. An empty file gives 0; any exception, including a parse failure, gives 1024.
     */
    private int readTotalMemory() {
        int totalMem = 0;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            br.close();
            if (text != null) {
                totalMem = Integer.parseInt(text.replace("MemTotal:", "").replace("kB", "").replace(" ", ""));
            }
            totalMem = totalMem / 1024;
        } catch (Exception e) {
            totalMem = 1024;
        }
        return totalMem;
    }

    /**
     * 启动线程
     */
    public void startMonitor() {
        // Thread.start throws IllegalThreadStateException on a second call, so this must run once.
        // The handlers are created later on the new threads, so monitorHandler may still be null
        // right after this returns.
        LogUtil.debug(TAG, "start");
        if (monitorThread != null) {
            monitorThread.start();
        }
        if (probeThread != null) {
            probeThread.start();
        }
    }

    void initStatusBarHeight() {
        // Requests an immediate sample (message 2) on every call; the status-bar lookup runs only
        // while the height is still 0.
        if (monitorHandler != null) {
            monitorHandler.sendEmptyMessageDelayed(2, 0);
        }
        if (statusBarHeight == 0) {
            try {
                // Resolves the internal status_bar_height dimen id by reflection and converts it
                // to pixels; any failure stores 75.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int statusId = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = appContext.getResources().getDimensionPixelSize(statusId);
            } catch (Exception e) {
                statusBarHeight = 75;
            }
        }
    }

    public void startMonitoring() {
        // With the monitor thread ready, it cancels a pending full-background switch (message 11),
        // refreshes the heartbeat and queues a watchdog check in 5 s. Otherwise message 14 makes
        // the main handler call this again, so it retries on the main thread until monitorHandler
        // exists; without a main handler nothing happens.
        LogUtil.debug(TAG, "start monitor");
        if (monitorHandler != null) {
            monitorHandler.removeMessages(11);
            lastActiveTime = System.currentTimeMillis();
            monitorHandler.sendEmptyMessageDelayed(5, 5000);
        } else {
            if (mainHandler != null) {
                mainHandler.sendEmptyMessage(14);
            }
        }
    }

    /**
     * 上报ANR事件
     *
     * @param identifier 错误类型
     * @param e          ANR异常
     */
    public void reportAnr(String identifier, Throwable e) {
        // Runs on the monitor thread through message 17 and blocks it. The error-state list is
        // polled up to 50 times, 200 ms apart (about 10 s), until it lists this app. The traces
        // file is then read up to 5 times, 2 s apart.
        LogUtil.debug(TAG, "report");
        //检查ANR error
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Counts poll rounds; the labelled break leaves both loops as soon as an error-state entry
        // names this app.
        int checkTime = 0;
        poll:
        while (checkTime < 50) {
            List<ActivityManager.ProcessErrorStateInfo> errorList = am.getProcessesInErrorState();
            if (errorList != null && !errorList.isEmpty()) {
                Iterator<ActivityManager.ProcessErrorStateInfo> iterator = errorList.iterator();

                while (iterator.hasNext()) {
                    ActivityManager.ProcessErrorStateInfo info = iterator.next();
                    // A process name equal to or containing the package name matches, so processes
                    // named after the package with a suffix also count.
                    if (info != null && (info.processName.equals(appContext.getPackageName()) || info.processName.contains(appContext.getPackageName()))) {
                        break poll;
                    }
                }
            }
            checkTime++;
            try {
                Thread.currentThread();
                Thread.sleep(200L);
            } catch (InterruptedException ex) {
                ;
            }
        }
        // If the trace file is absent, buffer stays null and a report is still made with no trace
        // text.
        File file = new File("/data/anr/traces.txt");
        StringBuffer buffer = null;
        LogUtil.debug(TAG, "check anr file");
        if (file.exists()) {
            int attemptTime = 0;
            LogUtil.debug(TAG, "check anr file start" + attemptTime);
            // Each attempt rereads the file from the start, keeps at most 101 lines and stops once
            // the text mentions the package; read errors keep whatever was appended before them.
            while (buffer == null || !buffer.toString().contains(appContext.getPackageName())) {
                if (attemptTime >= 5) {
                    break;
                }
                buffer = new StringBuffer();
                try {
                    FileInputStream fin = new FileInputStream(file);
                    DataInputStream dataIO = new DataInputStream(fin);
                    String strLine = null;
                    int line = 0;
                    while ((strLine = dataIO.readLine()) != null) {
                        if (line > 100) {
                            break;
                        }
                        buffer.append(strLine + "\n");
                        line++;
                    }
                    dataIO.close();
                    fin.close();
                } catch (Exception e1) {
                }
                LogUtil.debug(TAG, "check anr file" + attemptTime);
                attemptTime++;
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException ex) {
                    ;
                }
            }
        }
        String anrtrace = null;
        if (buffer != null) {
            anrtrace = buffer.toString();
        }
        // A trace that was read but never mentions the package counts as a false alarm, and
        // nothing is sent. An empty or unreadable trace still leads to a report. The stack is the
        // one captured when the hang was detected, with the file text appended after it.
        if (!TextUtils.isEmpty(anrtrace) && !anrtrace.contains(appContext.getPackageName())) {
            LogUtil.debug(TAG, "anr误报");
        } else {
            // Fresh CPU and memory figures make the report's device info reflect the moment of
            // reporting.
            collectCpuStats();
            collectMemoryStats();
            ReportData data = newPerformanceData();
            data.put(ReportField.MONITOR_TYPE, "appANR");

            if (!TextUtils.isEmpty(anrtrace)) {
                data.put(ReportField.STACK_TRACE, ReportUtils.buildField(ReportField.STACK_TRACE, e, null) + "\n\n" + anrtrace);
            } else {
                data.put(ReportField.STACK_TRACE, ReportUtils.buildField(ReportField.STACK_TRACE, e, null));
            }
            data.put(ReportField.STACK_TRACE_HASH, ReportUtils.buildField(ReportField.STACK_TRACE_HASH, e, null));


            // Extra fields sent with the report: the error type passed in, the user id from
            // SdkManager's extractor and the SDK version code.
            Map<String, String> addition = new HashMap<>();
            addition.put("ERROR_TYPE", identifier);
            addition.put("UID", String.valueOf(SdkManager.getInstance().getExtractor().getUid()));
            addition.put("PLATFORM", String.valueOf(SdkManager.getInstance().getVersionCode()));
            ReporterManager.getInstance().report(MonitorType.MONITOR_ANR, data, addition);
            LogUtil.debug(TAG, "上报");
        }
    }

    /**
     * 注册系统组件回调
     */
    void registerCallbacks() {
        // Takes effect only once appContextRef has been set by activity creation or onForeground;
        // registration errors are ignored.
        LogUtil.debug(TAG, "register callbacks");
        if (appContextRef != null) {
            appContext = appContextRef;
            try {
                appContext.registerComponentCallbacks(memoryCallbacks);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Runs on the main thread for each new activity: records the page-load start, advances boot
     * tracking, builds the FPS monitor, main queue and main handler when missing, restarts idle
     * detection and schedules a sample.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        onForeground();
        LogUtil.debug(TAG, "onCreate");

        currentActivityName = activity.getClass().getName();
        activityStartTime = System.currentTimeMillis();//每个Activity的创建时间(和之前的分开来)
        // The first instance of a class enables page-load reporting; a recreated class disables
        // it.
        ReportStatus componentInfo = this.componentInfos.get(currentActivityName);
        if (componentInfo == null) {
            componentInfo = new ReportStatus();
            componentInfo.timestamp = activityStartTime;
            componentInfo.enabled = true;
            componentInfo.uploaded = true;
            componentInfos.put(currentActivityName, componentInfo);
        } else {
            componentInfo.timestamp = activityStartTime;
            componentInfo.enabled = false;
            componentInfo.uploaded = false;
            componentInfos.put(currentActivityName, componentInfo);
        }

        // Boot tracking stays open while each created activity matches the next expected launcher
        // activity.
        if (!bootRecorded) {
            // The first creation in the process unregisters the startup tracker and keeps its
            // time.
            if (lastBootTime < 0) {//真正的app启动时间
                if (null != MonitorManager.performanceTracker) {
                    MonitorManager.performanceTracker.unregister();
                    MonitorManager.performanceTracker = null;
                }
                lastBootTime = activityStartTime;

                // Example: startTimeMillis 0 and bootTimeLimit 1000; a first activity at 900 ms
                // turns reporting on, one at 1300 ms leaves it as it was.
                if (!MonitorManager.reportEnabled && (activityStartTime - MonitorManager.startTimeMillis) <= bootTimeLimit) {
                    MonitorManager.reportEnabled = true;
                }
            }

            // A matching name marks its launcher flag; any other activity ends boot tracking
            // without a report.
            if (launcherIndex < MonitorManager.launcherActivityCount) {
                String launcherName = MonitorManager.launcherActivities[launcherIndex];
                if (launcherName != null && launcherName.equals(currentActivityName)) {
                    MonitorManager.launcherActivityFlags[launcherIndex] = true;
                    bootRecorded = false;
                } else {
                    bootRecorded = true;
                }
            }

            launcherIndex++;
            // Boot is reported only when the last expected launcher activity has just matched, all
            // flags are set and reporting is on. Example: launchers Splash then Main created in
            // that order; at Main the index reaches 2 and the time since startTimeMillis is sent.
            if (!bootRecorded && launcherIndex == MonitorManager.launcherActivityCount) {
                bootRecorded = true;
                if (allActivitiesReady() && MonitorManager.reportEnabled) {
                    long curTime = System.currentTimeMillis();
                    long bootTimeMs = curTime - MonitorManager.startTimeMillis;//boot time
                    reportAppBoot(MonitorManager.startTimeMillis, bootTimeMs);
                    LogUtil.debug(TAG, "boot time:" + bootTimeMs);
                }
            }
        }

        // One FPS monitor serves all activities; onTouch reads its scores.
        if (null == fpsMonitor) {
            fpsMonitor = new FpsMonitor(this);
        }
        idleStartTime = 0;
        idleLastTime = 0;

        // The first activity supplies the application context used later by registerCallbacks.
        if (appContextRef == null) {
            appContextRef = activity.getApplicationContext();
        }
        activityStartTime = System.currentTimeMillis();
        if (messageQueue == null) {
            messageQueue = Looper.myQueue();
        }

        idleChecked = false;
        resumed = true;

        // A sample follows in 100 ms; if the process was not recorded as foreground, the
        // background check (message 8) runs now, replacing any pending one.
        if (monitorHandler != null) {
            monitorHandler.sendEmptyMessageDelayed(2, 100);
            if (processImportance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                monitorHandler.removeMessages(8);
                monitorHandler.sendEmptyMessage(8);
            }
        }
        // Starts idle detection for this activity; the handler drops itself after each idle
        // callback.
        this.messageQueue.addIdleHandler(idleHandler);
        // Created here on the main thread, so it runs on the main looper.
        if (this.mainHandler == null) {
            this.mainHandler = new MonitorHandler();
            this.lastActiveTime = System.currentTimeMillis();

        }
        onForeground();
        resetIdleTimes(activityStartTime);
    }

    private void reportPageLoad(String pageName, long costTime) {
        // Page-load report with device info, latest scores, the cost in ms and the activity class
        // name.
        ReportData data = newPerformanceData();
        addScoreFields(data);
        data.put(ReportField.MONITOR_TYPE, "pageLoad");
        data.put(ReportField.COST_TIME, String.valueOf(costTime));
        data.put(ReportField.PAGE_NAME, pageName);
        LogUtil.debug(TAG, "activity:" + pageName + " load time:" + costTime);
        ReporterManager.getInstance().report(MonitorType.MONITOR_PERFORMANCE, data, null);
    }

    private boolean allActivitiesReady() {
        // True when the launcher flag array exists and every entry is set; an empty array counts
        // as ready, a null one never does, and the first true is cached in bootAllDone.
        boolean boot = false;
        if (MonitorManager.launcherActivityFlags != null) {
            if (bootAllDone) {
                boot = bootAllDone;
            } else {
                for (int i = 0; i < MonitorManager.launcherActivityFlags.length; i++) {
                    if (!MonitorManager.launcherActivityFlags[i]) {
                        return boot;
                    }
                }
                bootAllDone = true;
                return true;
            }
        }
        return boot;
    }

    /**
     * 新增数据对象
     */
    private ReportData newPerformanceData() {
        // Every report starts here: a device JSON with the API level, cpuStat and memoryStat, plus
        // the device score. A JSONException stops filling the JSON, but the partial object is
        // still stored.
        ReportData data = new ReportData();
        JSONObject deviceJson = new JSONObject();
        try {
            deviceJson.put("system_version", sdkVersion);
            deviceJson.put("cpuState", cpuStat.toJson());
            deviceJson.put("memoryState", memoryStat.describe());
        } catch (JSONException json) {
        }
        data.put(ReportField.DEVICE_INFO, deviceJson.toString());
        data.put(ReportField.DEVICE_SCORE, "" + deviceScore);
        return data;
    }

    /**
     * 添加分数信息
     */
    private void addScoreFields(ReportData data) {
        // Adds the latest system and process scores, not their means.
        data.put(ReportField.SYSTEM_RUNNING_SCORE, "" + systemScore);
        data.put(ReportField.PROCESS_RUNNING_SCORE, "" + processScore);
    }

    /**
     * 上报App启动耗时
     *
     * @param startTime 启动时间
     * @param costTime  耗时
     */
    private void reportAppBoot(long startTime, long costTime) {
        // appBoot report carrying the process start time and the boot duration in ms as strings.
        ReportData data = newPerformanceData();
        addScoreFields(data);
        data.put(ReportField.MONITOR_TYPE, "appBoot");
        data.put(ReportField.APP_BOOT_START_TIME, "" + startTime);
        data.put(ReportField.BOOT_TIME, "" + costTime);
        ReporterManager.getInstance().report(MonitorType.MONITOR_PERFORMANCE, data, null);
    }

    /**
     * 重置CPU繁忙计数
     *
     * @param curTime 当前时间戳
     */
    void resetIdleTimes(long curTime) {
        // Restarts the I/O-busy sample count; called after creation and after a resume that
        // follows a pause.
        cpuBusyCount = 0;
    }


    /**
     * On API 18 and up, attaches a one-shot window-focus listener when the activity's entry is
     * still enabled and uploaded. On first focus it reports now minus creation time, e.g. created
     * at 1000 ms and focused at 1450 ms gives 450, then removes itself and clears uploaded.
     * Clearing enabled below stops later starts adding listeners; pause and stop clear uploaded,
     * so focus after either sends nothing.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        String activityName = activity.getClass().getName();
        ReportStatus info = this.componentInfos.get(activity.getClass().getName());
        if (info != null && info.enabled && info.uploaded) {
            final View view = activity.getWindow().getDecorView();
            final ReportStatus finalInfo = info;
            final String path = activity.getClass().getName();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                view.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                    @Override
                    public void onWindowFocusChanged(boolean hasFocus) {
                        if (hasFocus && finalInfo.uploaded) {
                            long time = System.currentTimeMillis();
                            long cost = time - finalInfo.timestamp;
                            reportPageLoad(path, cost);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                view.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
                            }
                            finalInfo.uploaded = false;
                            PerformanceMonitor.this.componentInfos.put(activityName, finalInfo);
                        }
                    }
                });
            }
            info.enabled = false;
            componentInfos.put(activity.getClass().getName(), info);
        }
    }

    /**
     * 切换到前台时的操作
     */
    public void onForeground() {
        // Leaving full background re-registers memory callbacks and restarts monitoring; leaving
        // background clears a UI_HIDDEN trim level and cancels a pending full-background switch.
        LogUtil.debug(TAG, "back2fore");

        if (fullyBackground) {
            fullyBackground = false;
            appContextRef = appContext.getApplicationContext();
            if (appContextRef != null) {
                registerCallbacks();
            }
            startMonitoring();
        }
        if (inBackground) {
            inBackground = false;
            if (trimLevel == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                trimLevel = 0;
            }
            if (!fullyBackground) {
                if (monitorHandler != null) {
                    monitorHandler.removeMessages(11);
                }
            }
        }
    }

    /**
     * Marks the activity current, refreshes the heartbeat and restarts idle timing from 0 before
     * returning to foreground.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        resumeTime = System.currentTimeMillis();
        LogUtil.debug(TAG, "onResume");
        resumeTime = System.currentTimeMillis();
        currentActivityName = activity.getClass().getName();
        lastActiveTime = resumeTime;
        idleStartTime = 0;
        idleLastTime = 0;

        onForeground();
        //恢复消费message,重置idle回调
        if (!resumed) {
            if (messageQueue != null) {
                idleChecked = false;
                messageQueue.addIdleHandler(idleHandler);
            }
        }
        // Same follow-up as on creation: a sample in 100 ms and, unless recorded as foreground, an
        // immediate background check.
        if (monitorHandler != null) {
            monitorHandler.sendEmptyMessageDelayed(2, 100);
            if (processImportance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                monitorHandler.removeMessages(8);
                monitorHandler.sendEmptyMessage(8);
            }
        }
        if (!resumed) {
            resetIdleTimes(resumeTime);
        }
    }


    /**
     * Every touch event refreshes the heartbeat. ACTION_DOWN also resets touchCount, restarts a
     * stopped watchdog and, when either FPS score is below scoreThreshold, replaces the pending
     * sample with one in 500 ms; e.g. a frameScore of 15 is below 20. An empty string is returned
     * for every event.
     */
    @Override
    public String onTouch(final Window.Callback callback, MotionEvent ev) {
        long now = System.currentTimeMillis();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastActiveTime = now;
                touchCount = 0;
                scheduleAnrCheck();
                if ((scoreThreshold > fpsMonitor.frameScore || scoreThreshold > fpsMonitor.lagScore) && monitorHandler != null) {
                    monitorHandler.removeMessages(2);
                    monitorHandler.sendEmptyMessageDelayed(2, 500);
                }
                break;
            default:
                lastActiveTime = now;
                break;
        }
        return "";
    }

    @Override
    public void onIdle(long cost) {
    }

    /**
     * 根据标志位，检测ANR并及时上报
     */
    private void scheduleAnrCheck() {
        // Acts only when the watchdog has stopped (count below 0): the count returns to 0 and a
        // check is queued 5 s out.
        if (anrCheckCount < 0) {
            anrCheckCount = 0;
            lastActiveTime = System.currentTimeMillis();
            LogUtil.debug(TAG, "need anr check");
            if (monitorHandler != null) {
                monitorHandler.sendEmptyMessageDelayed(5, 5000);
            }
        }
    }

    /**
     * Closes page-load reporting for the activity so a late focus sends nothing, stops FPS
     * sampling, stores the next window's baselines, then removes idle detection and resets the
     * sampling window.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        ReportStatus info = this.componentInfos.get(activity.getClass().getName());
        if (info != null) {
            info.uploaded = false;
            info.enabled = false;
            this.componentInfos.put(activity.getClass().getName(), info);
        }
        resumed = false;
        if (null != fpsMonitor) {
            if (fpsMonitor.running) {
                fpsMonitor.stop();
            }
        }
        markPaused();
        //暂停消费message
        removeIdleHandler();
    }

    /**
     * Stores where the next window starts: the I/O wait count net of ioWaitSnapshot and the
     * current CPU average, which collectCpuStats copies when sampleCount is 0.
     */
    void markPaused() {
        if (!cpuSnapshotTaken) {
            cpuSnapshotTaken = true;
        }
        ioWaitBaseline = iowaitCount - ioWaitSnapshot;
        cpuBaseline = avgCpu;
    }

    /**
     * Removes idle detection and cancels its pending re-add, moves GC bases to the current
     * counters and clears the sampling window and score means, so each visible period is measured
     * on its own. mainHandler is set whenever messageQueue is, as onActivityCreated sets both.
     */
    void removeIdleHandler() {
        if (messageQueue != null) {
            messageQueue.removeIdleHandler(idleHandler);
            mainHandler.removeMessages(1);
        }
        this.gcBlockingBase = this.blockingGcCount;
        this.gcTimeBase = this.blockingGcTime;
        this.gcCountBase = this.gcCount;
        idleStartTime = 0;
        sampleCount = 0;
        sumSysCpu = 0;
        sumPidCpu = 0;
        sumIoWait = 0;
        prevProcTime = 0;
        scoreCount = 0;
        sysScoreCount = 0;
        sysScoreSum = 0;
        processScoreSum = 0;
        // Zero times let the next message 2 pass its interval test at once.
        lastStatTime = 0;
        lastCheckTime = 0;
    }

    /**
     * Keeps a running mean, min and max of positive process scores; zero or negative results are
     * ignored. Example: 80 then 70 give sum 150, count 2, mean 75, min 70, max 80.
     */
    void updateProcessScore() {
        if (null != scoreCalculator) {
            int procScore = scoreCalculator.scoreRuntime(this);
            if (procScore > 0) {
                processScore = (short) procScore;
                if (processScoreMin == 0) {
                    this.processScoreMin = processScore;
                }
                this.scoreCount++;
                this.processScoreSum += this.processScore;
                this.processScoreAvg = (short) (this.processScoreSum / this.scoreCount);
                if (this.processScoreMax < processScore) {
                    this.processScoreMax = processScore;
                }
                if (this.processScoreMin > processScore) {
                    this.processScoreMin = processScore;
                }
            }
        }
    }

    /**
     * Clears the activity's page-load flags. When no activity remains started, it marks
     * background, refreshes the heartbeat, queues the background check (message 8) in 15 s and
     * calls MonitorManager.refreshMonitorSwitch.
     */
    @Override
    public void onActivityStopped(Activity activity) {

        ReportStatus info = this.componentInfos.get(activity.getClass().getName());
        if (info != null) {
            info.uploaded = false;
            info.enabled = false;
            this.componentInfos.put(activity.getClass().getName(), info);
        }
        if (lifecycleCallback.startedCount == 0) {
            LogUtil.debug(TAG, "onStop");
            inBackground = true;
            lastActiveTime = System.currentTimeMillis();
            if (monitorHandler != null) {
                monitorHandler.removeMessages(8);
                monitorHandler.sendEmptyMessageDelayed(8, 15 * 1000);
            }
            MonitorManager.refreshMonitorSwitch(appContext);
        }


    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onTouchCount() {
        // Keeps the heartbeat fresh so an active user is not counted as a hang.
        touchCount++;
        lastActiveTime = System.currentTimeMillis();//防止anr上报
    }

    /**
     * Reports FPS for a named view, truncating fps to an int; a null stat or empty view name sends
     * nothing.
     */
    public void reportFps(FpsStat smStat) {
        if (smStat != null && !TextUtils.isEmpty(smStat.viewName)) {
            ReportData data = newPerformanceData();
            addScoreFields(data);
            data.put(ReportField.MONITOR_TYPE, "appFps");
            data.put(ReportField.VIEW_NAME, smStat.viewName);
            data.put(ReportField.FPS, "" + (int) smStat.fps);
            ReporterManager.getInstance().report(MonitorType.MONITOR_PERFORMANCE, data, null);
        }
    }

    /**
     * Reports a lag only when long for the device class: over 500 ms for scores of 85 and up, 700
     * ms for 75–84, 850 ms for 60–74, 1000 ms below 60. Example: score 80 with 650 ms is dropped,
     * 750 ms continues. It is then sent only when the probe captured a stack strictly between the
     * lag's start and end.
     */
    public void reportLag(long mStartTime, long mEndTime, long costTime) {
        if (!((deviceScore < 85 || costTime > 500)
                && (deviceScore < 75 || deviceScore >= 85 || costTime > 700)
                && (deviceScore < 60 || deviceScore >= 75 || costTime > 850)
                && (deviceScore >= 60 || costTime > 1000))) {
            return;
        }
        ReportData data = newPerformanceData();
        addScoreFields(data);
        data.put(ReportField.MONITOR_TYPE, "appLag");
        data.put(ReportField.PAGE_NAME, currentActivityName);
        data.put(ReportField.COST_TIME, "" + costTime);
        if (lagStackTime <= mStartTime || lagStackTime >= mEndTime) {
            LogUtil.debug(TAG, "lag未抓到有效堆栈");
            return;
        }
        data.put(ReportField.STACK_TRACE, ReportUtils.buildField(ReportField.STACK_TRACE, anrStackSource, null));
        data.put(ReportField.STACK_TRACE_HASH, ReportUtils.buildField(ReportField.STACK_TRACE_HASH, anrStackSource, null));
        ReporterManager.getInstance().report(MonitorType.MONITOR_PERFORMANCE, data, null);
    }

    /**
     * Cancels the pending sample (message 2) when there is no FPS monitor, it has never sampled,
     * or its last sample is over 15 s old. Example: now 100000 ms and last sample 80000 ms gives
     * 20000 > 15000, so sampling waits until something else sends message 2.
     */
    void removeStaleMessages(long now) {
        if ((fpsMonitor == null
                || fpsMonitor.lastSampleTime == 0
                || fpsMonitor.lastSampleTime > 0
                && (now - fpsMonitor.lastSampleTime > 15 * 1000))
                && monitorHandler != null
                ) {
            monitorHandler.removeMessages(2);
        }
    }

    /**
     * The device score is computed once, while 0, with a notice naming its band, e.g. 72 falls in
     * the 70–79 band. The system score is recomputed on every call and kept as latest, first, min,
     * max and running mean; non-positive results are skipped.
     */
    public void updateDeviceScore() {
        if (null != scoreCalculator) {
            if (deviceScore == 0) {
                deviceScore = (short) scoreCalculator.scoreDevice(this, hardwareInfo);
                if (deviceScore >= 90) {
                    postNotice("设备硬件得分：" + (int) deviceScore + " 属于旗舰手机");
                } else if (deviceScore >= 80) {
                    postNotice("设备硬件得分：" + (int) deviceScore + " 属于高端手机");
                } else if (deviceScore >= 70) {
                    postNotice("设备硬件得分：" + (int) deviceScore + " 属于中端手机");
                } else if (deviceScore >= 60) {
                    postNotice("设备硬件得分：" + (int) deviceScore + " 属于中低端手机");
                } else if (deviceScore >= 50) {
                    postNotice("设备硬件得分：" + (int) deviceScore + " 属于低端手机");
                } else {
                    postNotice("设备硬件得分：" + (int) deviceScore + " 属于垃圾手机");
                }

            }
            int sysScore = scoreCalculator.scoreSystem(this);
            if (sysScore > 0) {
                systemScore = (short) sysScore;
                if (sysScoreInit == 0) {
                    sysScoreMin = systemScore;
                    sysScoreMax = systemScore;
                    sysScoreInit = systemScore;
                }
                ++sysScoreCount;
                sysScoreSum += systemScore;
                sysScoreAvg = (short) (sysScoreSum / sysScoreCount);
                if (sysScoreMax < systemScore) {
                    sysScoreMax = systemScore;
                }
                if (sysScoreMin > systemScore) {
                    sysScoreMin = systemScore;
                }
            }
        }
    }

    /**
     * Parses /proc/<pid>/sched line by line, taking the text after each line's last space as the
     * value for the matching key; ".wait_sum" and ".wait_count" do not match the iowait lines,
     * which have "io" after the dot. Example: "se.statistics.iowait_sum : 1234.567" stores 1234.
     * Parsing stops at avg_per_cpu; an exception leaves earlier fields updated. A missing file
     * sets schedUnreadable and nothing else.
     */
    public void readSchedStats() {
        try {
            File file = new File("/proc/" + pid + "/sched");
            if (!file.exists()) {
                schedUnreadable = true;
                return;
            }

            FileReader fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            // Previous values are saved before parsing so they match the last completed pass.
            prevWaitSum = waitSum;
            prevSumExecRuntime = sumExecRuntime;

            while (text != null) {
                if (text.contains(".wait_sum")) {
                    int sp = text.lastIndexOf(' ');
                    if (sp > 0) {
                        waitSum = (int) Float.parseFloat(text.substring(sp + 1));
                    }
                } else if (text.contains(".sum_exec_runtime")) {
                    int sp = text.lastIndexOf(' ');
                    if (sp > 0) {
                        sumExecRuntime = (int) Float.parseFloat(text.substring(sp + 1));
                    }
                } else if (text.contains(".wait_max")) {
                    int sp = text.lastIndexOf(' ');
                    if (sp > 0) {
                        waitMax = (int) Float.parseFloat(text.substring(sp + 1));
                    }
                } else if (text.contains(".wait_count")) {
                    int sp = text.lastIndexOf(' ');
                    if (sp > 0) {
                        waitCount = Integer.parseInt(text.substring(sp + 1));
                    }
                } else if (text.contains("iowait_sum")) {
                    int sp;
                    sp = text.lastIndexOf(' ');
                    if (sp > 0) {
                        iowaitSum = (int) Float.parseFloat(text.substring(sp + 1));
                    }
                } else if (text.contains("iowait_count")) {
                    int sp = text.lastIndexOf(' ');
                    if (sp > 0) {
                        iowaitCount = Integer.parseInt(text.substring(sp + 1));
                    }
                } else if (text.contains("avg_per_cpu")) {
                    int sp = text.lastIndexOf(' ');
                    if (sp > 0) {
                        avgPerCpu = Float.parseFloat(text.substring(sp + 1));
                    }
                    break;
                }
                text = br.readLine();
            }
            br.close();

            // The first successful read fills every baseline from the same values.
            if (baselineIoWaitSum < 0) {
                baselineIoWaitSum = iowaitSum;
                baselineIoWaitCount = iowaitCount;
                baselineAvgPerCpu = avgPerCpu;

                ioWaitBaseline = iowaitCount;
                cpuBaseline = avgPerCpu;
                lastIoWaitSum = iowaitSum;
                lastIoWaitCount = iowaitCount;
            }
        } catch (Exception ex) {
        }
    }

    /*@parameters:
    sysCpu:系统CPU百分比
    pidCpu:当前进程CPU百分比
    avgSysCpu:系统CPU平均占用
    avgPidCpu:当前进程CPU平均占用
    peakSysCpu:系统单次峰值
    peakPidCpu:进程单次峰值
     */
    public void collectCpuStats() {


        // One sampling pass: keeps the old iowait sum, refreshes cpuInfo, the sched file and
        // thread stats, then updates window sums and averages, peaks and the background overload
        // flag, copying results into cpuStat and ioStat. Example: samples of 30, 50 and 40 percent
        // system CPU sum to 120, averaging 120 / 3 = 40 on the third pass.
        lastIoWaitSum = iowaitSum;
        lastIoWaitCount = iowaitCount;
        cpuInfo.refresh();
        readSchedStats();
        readThreadStats();
        cpuLoads = cpuInfo.cpuLoads;

        cpuStat.cpuLoad = cpuLoads[0];
        curSysTime = (int) cpuInfo.sysCpuTime;
        // The first pass seeds lastSysTime with the current value.
        if (lastSysTime <= 0) {
            lastSysTime = curSysTime;
        }
        prevProcTime = procTime;
        procTime = (int) cpuInfo.procCpuTime;
        memoryStat.procCpuTime = procTime;

        // A window's first sample clears the sums and takes its starting points from the pause
        // baselines.
        if (this.sampleCount == 0) {
            this.sumSysCpu = 0;
            this.sumPidCpu = 0;
            this.sumIoWait = 0;
            this.ioWaitStart = ioWaitBaseline;
            this.cpuStart = cpuBaseline;
            this.overloadCount = 0;
            this.sumIoWaitSum = 0;
            this.sumAvgCpu = 0;
        }

        sysCpu = cpuInfo.sysCpuPercent;
        pidCpu = cpuInfo.pidCpuPercent;

        sumSysCpu += sysCpu;
        sumPidCpu += pidCpu;
        sumIoWait += cpuInfo.ioWaitTime;
        sumIoWaitSum += lastIoWaitSum;
        sumAvgCpu += avgPerCpu;

        if (sampleCount == 0) {
            avgSysCpu = sysCpu;
            avgPidCpu = pidCpu;
            avgIoWait = cpuInfo.ioWaitTime;
            avgIoWaitSum = ioWaitSnapshot;
            avgCpu = cpuStart;
        } else {
            avgSysCpu = sumSysCpu / (sampleCount + 1);
            avgPidCpu = sumPidCpu / (sampleCount + 1);
            avgIoWait = sumIoWait / (sampleCount + 1);
            avgIoWaitSum = sumIoWaitSum / (sampleCount + 1);
            avgCpu = sumAvgCpu / (sampleCount + 1);
        }

        if (this.cpuInfo.ioWaitTime > 0) {
            cpuBusyCount++;
        }
        sampleCount++;

        ioStat.width = cpuInfo.ioWaitTime;
        ioStat.height = avgIoWait;

        cpuStat.sysCpu = sysCpu;
        cpuStat.avgSysCpu = avgSysCpu;
        cpuStat.pidCpu = pidCpu;
        cpuStat.avgPidCpu = avgPidCpu;
        cpuStat.avgIoWaitSum = avgIoWaitSum;
        // I/O waits counted since the window began.
        cpuStat.ioWaitCountDelta = iowaitCount - ioWaitStart;
        cpuStat.avgPerCpu = avgCpu;

        //保留峰值
        if (peakPidCpu == 0 || peakPidCpu < pidCpu) {
            peakPidCpu = pidCpu;
            peakActivityName = currentActivityName;
        }
        if (peakSysCpu == 0 || peakSysCpu < sysCpu) {
            peakSysCpu = sysCpu;
        }
        cpuStat.peakPidCpu = peakPidCpu;
        cpuStat.peakSysCpu = peakSysCpu;

        // Only background samples count toward overload; message 8 clears the flag when background
        // is entered.
        if (inBackground) {
            if (pidCpu >= MonitorManager.defaultLimit) {
                ++overloadCount;
            }
            if (overloadCount >= MonitorManager.retryLimit) {
                cpuStat.overloaded = true;
            }
        }

        lastSysTime = curSysTime;
        peakSysTime = Math.max(curSysTime, peakSysTime);
        peakThreadCount = Math.max(threadCount, peakThreadCount);
        peakBlockedCount = Math.max(blockedThreadCount, peakBlockedCount);
    }

    /**
     * Parses the byte array from getThreadStats in ByteBuffer's big-endian order. It reads a
     * header-length byte, an entry-size byte and a short thread count, skips the rest of the
     * header, then reads one entry per thread. Entries whose status byte (after the 4-byte thread
     * id) is 1 or 5–7 are counted in blockedThreadCount, and the rest of each entry is skipped. A
     * short array throws
     * BufferUnderflowException, which is caught below and leaves the count partial.
     */
    void readThreadStats() {
        if (threadStatsMethod == null) {
            return;
        }
        try {
            // getThreadStats is static, so the receiver is null.
            byte[] data = (byte[]) threadStatsMethod.invoke(null);
            if (data == null) {
                return;
            }
            ByteBuffer buffer = ByteBuffer.wrap(data);
            // Masking with 0xff reads the byte as unsigned.
            int size = buffer.get() & 0xff;
            int stSize = buffer.get() & 0xff;
            short threadCount = buffer.getShort();
            this.threadCount = threadCount;
            blockedThreadCount = 0;
            // 跳过头部剩余字节
            for (int i = size - 4; i > 0; i--) {
                buffer.get();
            }
            // Each entry: u4 thread id, u1 status, u4 tid, u4 utime, u4 stime, u1 daemon.
            size = stSize - 5;
            for (int i = 0; i < threadCount; ++i) {
                buffer.getInt();
                byte stat = buffer.get();
                if (stat == 1 || stat >= 5 && stat <= 7) {
                    blockedThreadCount++;
                }

                for (int j = size; j > 0; j--) {
                    buffer.get();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Refreshes system memory, Java heap, native heap, PSS and GC counters, all in MB, then copies
     * them into memoryStat for the report JSON.
     */
    public void collectMemoryStats() {
        if (this.activityManager != null) {
            this.activityManager.getMemoryInfo(this.memoryInfo);
            this.availMemMb = this.memoryInfo.availMem / 1024L / 1024L;
            this.lowMemory = this.memoryInfo.lowMemory;
        }

        Runtime runtime = Runtime.getRuntime();
        this.freeHeapMb = runtime.freeMemory() / 1024L / 1024L;
        this.totalHeapMb = runtime.totalMemory() / 1024L / 1024L;
        this.usedHeapMb = this.totalHeapMb - this.freeHeapMb;
        this.nativeHeapMb = android.os.Debug.getNativeHeapSize() / 1024L / 1024L;
        this.nativeAllocMb = android.os.Debug.getNativeHeapAllocatedSize() / 1024L / 1024L;
        this.pssMb = android.os.Debug.getPss() / 1024L;
        this.heapRemainMb = (int) (this.heapLimitMb - this.totalHeapMb);
        this.heapUsedPercent = (int) (this.totalHeapMb * 100L / this.heapLimitMb);
        if (sdkVersion >= 23) {//只有Android 6.0以上的系统才支持GC次数记录

            // Each runtime stat is parsed only when non-empty; a non-numeric value throws
            // NumberFormatException out of this method.
            String st = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                st = android.os.Debug.getRuntimeStat("art.gc.gc-count");
            }
            if (st != null && st.length() > 0) {
                this.gcCount = Integer.parseInt(st);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                st = android.os.Debug.getRuntimeStat("art.gc.blocking-gc-count");
            }
            if (st != null && st.length() > 0) {
                this.blockingGcCount = Integer.parseInt(st);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                st = android.os.Debug.getRuntimeStat("art.gc.blocking-gc-time");
            }
            if (st != null && st.length() > 0) {
                this.blockingGcTime = Long.parseLong(st);
            }
        } else {
            this.blockingGcCount = android.os.Debug.getGlobalGcInvocationCount();
            this.gcCount = this.blockingGcCount;
        }
        // The first pass sets the GC bases, so the reported delta starts at 0.
        if (this.gcBlockingBase < 0) {
            this.gcBlockingBase = this.blockingGcCount;
            this.gcTimeBase = this.blockingGcTime;
            this.gcCountBase = this.gcCount;
        }

        this.memoryStat.blockingGcCount = this.blockingGcCount;
        this.memoryStat.availMemory = this.availMemMb;
        this.memoryStat.isLowMemory = this.lowMemory;
        this.memoryStat.nativeAllocated = this.nativeAllocMb;
        this.memoryStat.nativeHeapSize = this.nativeHeapMb;
        this.memoryStat.remainAvailMemory = this.heapRemainMb;
        this.memoryStat.blockingGcTime = this.blockingGcTime;
        this.memoryStat.gcCountDelta = this.gcCount - this.gcCountBase;
        this.memoryStat.pss = this.pssMb;
        this.memoryStat.totalUsedMemoryPercent = this.heapUsedPercent;
        this.memoryStat.totalHeap = (int) this.totalHeapMb;
        this.memoryStat.usedHeap = (int) this.usedHeapMb;
    }

    /**
     * Counts processes and services and finds this app's process importance; nothing runs without
     * an ActivityManager.
     */
    void collectProcessInfo() {
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> appProcess = activityManager.getRunningAppProcesses();
            if (null != appProcess) {
                runningProcessCount = appProcess.size();
                if (appContext != null) {

                    for (int i = 0; i < runningProcessCount; i++) {
                        ActivityManager.RunningAppProcessInfo process = appProcess.get(i);
                        // Only an exact package-name match sets processImportance.
                        if (process.processName.equals(appContext.getPackageName())) {
                            processImportance = process.importance;
                            break;
                        }
                    }
                }
            }

            List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(200);
            if (services != null) {
                runningServiceCount = services.size();
            }


            // From API 23 the count of /proc entries of at least five characters starting with a
            // digit replaces the list size, so "12345" counts while "123" and "self" do not;
            // errors keep the earlier count.
            if (sdkVersion >= 23) {
                try {
                    File procFile = new File("/proc");
                    if (procFile.exists() && procFile.isDirectory()) {

                        FilenameFilter _filter = new FilenameFilter() {

                            @Override
                            public boolean accept(File dir, String filename) {
                                if (filename == null) {
                                    return false;
                                }
                                if (filename.length() < 5) {
                                    return false;
                                }
                                char ch = filename.charAt(0);
                                if (ch < '0' || ch > '9') {
                                    return false;
                                }
                                return true;
                            }
                        };

                        String[] procList = procFile.list(_filter);
                        if (procList != null) {
                            runningProcessCount = procList.length;
                        }
                    }
                } catch (Exception ex) {

                }
            }

            if (runningAppCount < 0) {
                runningAppCount = runningProcessCount;
            }

            LogUtil.debug("OnLineMonitor", "RunningApp=" + runningProcessCount + ", RunningServices=" + runningServiceCount + ",AppProgressImportance=" + processImportance);
        }
    }

    /**
     * 定时抓取堆栈,用于卡顿上报
     */
    class ProbeThread extends HandlerThread {

        /**
         * Runs message 18: while enabled and in foreground it captures an AnrError and its time,
         * then re-posts itself 200 ms later; in background it drops pending captures and the loop
         * ends.
         */
        public ProbeThread(String name, int priority) {
            super(name, priority);
        }

        @Override
        protected void onLooperPrepared() {
            probeHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 18:
                            if (anrCheckEnabled) {
                                if (inBackground) {
                                    probeHandler.removeMessages(18);
                                    break;
                                }
                                anrStackSource = AnrError.create();
                                lagStackTime = System.currentTimeMillis();
                                probeHandler.removeMessages(18);
                                probeHandler.sendEmptyMessageDelayed(18, 200);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    /**
     * Background thread for sampling, the watchdog, background handling and ANR reporting. When
     * its looper is ready it builds monitorHandler, requests the first sample, starts the watchdog
     * and, for device scores under 60, lowers its own priority.
     */
    class MonitorThread extends HandlerThread {

        public MonitorThread(String name, int priority) {
            super(name, priority);
        }

        @Override
        protected void onLooperPrepared() {
            LogUtil.debug(TAG, "onLooperPrepared");
            monitorHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        switch (msg.what) {
                            case 2: {
                                // Sampling pass: rebuilds the main-looper printer if collected,
                                // enforces checkIntervalMs since the last pass, samples CPU and
                                // memory, updates scores, posts notices and reschedules itself.
                                long curtime = System.currentTimeMillis();
                                long spaceTime = (curtime - lastCheckTime);
                                long intervalControl = checkIntervalMs;
                                if (!fullyBackground) {
                                    if (proxyPrinterRef != null && proxyPrinterRef.get() == null) {
                                        LogUtil.debug(TAG, "proxyprinter被意外释放,需重新创建");
                                        try {
                                            ProxyPrinter printer = new ProxyPrinter(PerformanceMonitor.this);
                                            Looper.getMainLooper().setMessageLogging(printer);
                                            proxyPrinterRef = new WeakReference<ProxyPrinter>(printer);
                                        } catch (FileNotFoundException ex) {

                                        }
                                    }
                                    // The first three samples, or a request with arg1 400 from the
                                    // background check, skip the interval. Example: interval 3000
                                    // and last pass 1000 ms ago reschedules in 2000 ms.
                                    if (sampleCount < 3 || (msg.arg1 == 400)) {
                                        intervalControl = 0;
                                    }
                                    if (spaceTime < intervalControl) {
                                        monitorHandler.removeMessages(2);
                                        monitorHandler.sendEmptyMessageDelayed(2, intervalControl - spaceTime);
                                        break;
                                    }
                                    monitorHandler.removeMessages(2);
                                    lastCheckTime = curtime;
                                    collectCpuStats();
                                    collectMemoryStats();
                                    LogUtil.debug(TAG, "SysCPU=" + sysCpu + "%,MyPidCPU=" + pidCpu + "%,SysAvgCPUP=" + avgSysCpu + "%,MyAvgPidCPU=" + avgPidCpu + "%,IoWaitTime=" + cpuInfo.ioWaitTime + ",AvgIOWaitTime=" + avgIoWait);
                                    if ((sysCpu >= 80 && avgPidCpu >= 80) || (pidCpu >= 80 && avgPidCpu >= 80)) {
                                        postNotice("检测到CPU占用过高!");
                                    }
                                    updateDeviceScore();
                                    updateProcessScore();
                                    monitorHandler.removeMessages(2);
                                    // In background the next pass waits three times as long, e.g.
                                    // 3000 becomes 9000 ms.
                                    int interval = checkIntervalMs;
                                    if (inBackground) {
                                        interval = interval * 3;
                                    }
                                    monitorHandler.sendEmptyMessageDelayed(2, interval);
                                    LogUtil.debug(TAG, "设备分=" + deviceScore + ",系统运行分=" + systemScore + ",进程运行分=" + processScore);
                                    // dimScore is 5% of the heap limit, e.g. 256 MB gives 12: 88%
                                    // used with 30 MB left posts the notice, and 96% used does
                                    // not.
                                    int dimScore = heapLimitMb / 20;
                                    if (heapUsedPercent < 95 && heapRemainMb > dimScore && (heapUsedPercent >= 85 || heapRemainMb <= dimScore * 2)) {
                                        postNotice("内存使用过高,可用内存不足!");
                                    }
                                    if (!inBackground) {
                                        removeStaleMessages(System.currentTimeMillis());
                                    }
                                }
                                break;
                            }
                            case 5: {
                                // Watchdog round. When not pending, at least 2000 ms since the
                                // heartbeat and in foreground, it pings the main thread at the
                                // front of its queue and rechecks in 5 s. With a pending ping and
                                // over 5000 ms of silence it captures the stack and queues message
                                // 17 in 3 s, then resets like a quiet round.
                                LogUtil.debug(TAG, "checkAnr");
                                if (mainHandler != null) {
                                    // More than two pings stops the watchdog; with a responsive
                                    // main thread and no other activity that happens on the fourth
                                    // check, about 20 s after it starts.
                                    if (anrCheckCount > 2 || anrCheckCount < 0) {
                                        anrCheckCount = -1;
                                        break;
                                    }
                                    long curTime = System.currentTimeMillis();
                                    if (anrPending) {
                                        long delta = curTime - lastActiveTime;
                                        if (delta > 5000) {
                                            LogUtil.debug(TAG, "anr!!");
                                            AnrError anrError = AnrError.create();
                                            Message message = Message.obtain();
                                            message.what = 17;
                                            message.obj = anrError;
                                            monitorHandler.sendMessageDelayed(message, 3000);
                                        }
                                    } else if (!anrPending && curTime - lastActiveTime >= 2000 && !inBackground) {
                                        LogUtil.debug(TAG, "send anr message");
                                        lastActiveTime = curTime;
                                        anrPending = true;
                                        anrCheckCount++;
                                        mainHandler.sendMessageAtFrontOfQueue(mainHandler.obtainMessage(5));
                                        monitorHandler.sendEmptyMessageDelayed(5, 5000);
                                        break;
                                    }
                                    LogUtil.debug(TAG, "no anr");
                                    lastActiveTime = curTime;
                                    anrPending = false;
                                    monitorHandler.removeMessages(5);
                                    monitorHandler.sendEmptyMessageDelayed(5, 5000);
                                }
                                break;
                            }
                            case 8: {
                                LogUtil.debug(TAG, "check background");
                                // Entering background disables overload, halts watchdog and probe,
                                // arms the five-minute sleep (message 11) and forces an immediate
                                // sample through arg1 400; in foreground it refreshes scores and
                                // thresholds.
                                if (inBackground) {
                                    cpuStat.overloaded = false;
                                    postNotice("进入背景通知!");
                                    updateDeviceScore();
                                    anrCheckCount = -1;
                                    monitorHandler.removeMessages(5);
                                    probeHandler.removeMessages(18);
                                    LogUtil.debug(TAG, "background, 5 minute full background");
                                    monitorHandler.sendEmptyMessageDelayed(11, 5 * 60 * 1000L);
                                    monitorHandler.sendMessage(monitorHandler.obtainMessage(2, 400, 500));
                                } else {
                                    updateDeviceScore();
                                    updateProcessScore();
                                    applyScoreThresholds();
                                }
                                break;
                            }
                            case 11: {
                                LogUtil.debug(TAG, "full background");
                                // Full background: memory callbacks are unregistered and every
                                // pending message on both threads, watchdog included, is dropped;
                                // onForeground restarts monitoring through startMonitoring.
                                fullyBackground = true;
                                try {
                                    appContext.unregisterComponentCallbacks(memoryCallbacks);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                monitorHandler.removeCallbacksAndMessages(null);
                                probeHandler.removeCallbacksAndMessages(null);
                                anrCheckEnabled = false;
                                postNotice("开始进入休眠!");
                                break;
                            }
                            case 17: {
                                // reportAnr sleeps on this thread while polling, so no sampling or
                                // watchdog message runs until it returns.
                                AnrError anrError = (AnrError) msg.obj;
                                reportAnr("appANR", anrError);
                                break;
                            }
                            default:
                                break;
                        }


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            // initStatusBarHeight also posts the first sample.
            initStatusBarHeight();
            if (!monitorHandler.hasMessages(5)) {
                lastActiveTime = System.currentTimeMillis();
                monitorHandler.sendEmptyMessageDelayed(5, 5000);
            }
            // With priorityOffset 0 this sets priority 1, slightly below the default 0, since
            // larger values run at lower priority.
            if (deviceScore < 60) {
                android.os.Process.setThreadPriority(priorityOffset + 1);
            }
        }
    }

    /**
     * Memory and configuration callbacks registered with the application context; each refreshes
     * the heartbeat, and memory events record their state in memoryStat and request an immediate
     * sample.
     */
    public class MemoryCallbacks implements ComponentCallbacks2 {

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            LogUtil.debug(TAG, "onConfigurationChanged");
            lastActiveTime = System.currentTimeMillis();
        }

        @Override
        public void onLowMemory() {
            LogUtil.debug(TAG, "onLowMemory");
            lastActiveTime = System.currentTimeMillis();
            memoryStat.isLowMemory = true;
            if (monitorHandler != null) {
                monitorHandler.sendEmptyMessage(2);
            }
        }

        @Override
        public void onTrimMemory(int level) {
            LogUtil.debug(TAG, "onTrimMemory");
            // BACKGROUND, MODERATE and COMPLETE queue the background check in 3 s, UI_HIDDEN
            // queues none, and other levels queue it in 5 s, each replacing a pending check.
            trimLevel = level;
            lastActiveTime = System.currentTimeMillis();
            memoryStat.trimLevel = level;
            if (monitorHandler != null) {
                switch (level) {
                    case TRIM_MEMORY_BACKGROUND:
                    case TRIM_MEMORY_MODERATE:
                    case TRIM_MEMORY_COMPLETE:
                        monitorHandler.removeMessages(8);
                        monitorHandler.sendEmptyMessageDelayed(8, 3000);
                        break;
                    case TRIM_MEMORY_UI_HIDDEN:
                        break;
                    default:
                        monitorHandler.removeMessages(8);
                        monitorHandler.sendEmptyMessageDelayed(8, 5000);
                        break;
                    }
                monitorHandler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * 处理主线程消息
     */
    class MonitorHandler extends Handler {
        /**
         * Runs on the main looper: message 1 re-adds the idle handler, 5 answers the watchdog ping
         * and 14 retries startMonitoring.
         */
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1://启动idleHandler检测
                        if (messageQueue != null) {
                            messageQueue.addIdleHandler(idleHandler);
                        }
                        break;
                    case 5: {
                        LogUtil.debug(TAG, "check anr on main thread");
                        long curtime = System.currentTimeMillis();
                        // A ping handled within 5000 ms of the heartbeat clears the pending flag;
                        // the heartbeat is refreshed either way.
                        if (curtime - lastActiveTime < 5000) {
                            anrPending = false;
                        }
                        lastActiveTime = curtime;
                        break;
                    }
                    case 14:
                        startMonitoring();
                        break;
                    default:
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
