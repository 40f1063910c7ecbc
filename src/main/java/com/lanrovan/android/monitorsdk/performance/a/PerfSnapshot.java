/*
 * Serializable record of one performance sample: page, network, frame, CPU, memory, storage and
 * screen values, all set by the caller, plus device model, brand and SDK level.
 */
package com.lanrovan.android.monitorsdk.performance.a;

import android.os.Build;

import java.io.Serializable;

/**
 * 性能数据快照
 */
public class PerfSnapshot implements Serializable {
    public long timestamp;
    public int networkType;
    public float fps;
    public float loadRatio;

    public String activityName;
    public String pageName;

    public long usedMemory;

    public String url;

    public String errorMessage;
    public int status;
    public int pageCount;

    public float cpuUsage;

    public float[] frameTimes;

    public int width;
    public int height;
    public long totalMemory;
    public int availableStorageMb;
    public int totalStorageGb;
    public float minCpuFreq;

    /**
     * These three are read from Build when each snapshot is created, so every instance records the
     * device it was built on without caller work.
     */
    public String model = Build.MODEL;
    public String brand = Build.BRAND;
    public int sdkVersion = Build.VERSION.SDK_INT;


}
