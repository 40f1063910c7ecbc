/*
 * Turns a PerformanceMonitor snapshot into three ratings capped at 100: device hardware, current
 * system load and in-app runtime health. Each method maps raw readings onto small sub-scores,
 * mostly up to 10, using stepped thresholds or "10 minus reading over step" formulas floored at 0,
 * then adds them with fixed weights and rounds. A null monitor yields 0. The methods share state:
 * scoreSystem leaves its unweighted sum in lastScore, which scoreRuntime adds a third of.
 * scoreDevice fills cpuHzScore, gpuScore and infoScore. scoreSystem and scoreDevice each write a
 * storage figure back into the monitor's statCollector.
 */
package com.lanrovan.android.monitorsdk.performance;

import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;

import com.lanrovan.android.monitorsdk.g.LogUtil;

public class PerformanceScore {

    /**
     * Copy of DeviceInfo's info score from the last scoreDevice call.
     */
    public int  infoScore;
    /**
     * The truncated system sum from scoreSystem, before deviceScore is added. It stays 0 until
     * scoreSystem has run, and scoreRuntime adds 0.3333 of it.
     */
    public int  lastScore;
    /**
     * A negative value means not yet computed. initCpuHzScore fills it once, and later calls keep
     * that value.
     */
    public int  cpuHzScore;
    /**
     * Set by scoreDevice, falling back to a CPU-derived value when DeviceInfo reports 0.
     */
    public int  gpuScore;
    /**
     * gcCount, scheduleDuration and cpuLoopResult hold raw values from the last scoreRuntime call.
     * The runtime rating itself ignores gcCount.
     */
    public int  gcCount;
    public long scheduleDuration;
    public int  cpuLoopResult;

    /**
     * Wall-clock time of the CPU loop in scoreRuntime, compared with thread CPU time to derive
     * gapScore.
     */
    private long runTimeNanos;

    public PerformanceScore(){
        // Starts below zero so that the first initCpuHzScore call computes the score.
        cpuHzScore = -1;
    }

    public int scoreSystem(PerformanceMonitor monitor) {
        if(monitor == null) {
            return 0;
        }

        // Memory, wait-sum and storage scores start at 1, so a branch that assigns nothing, or a
        // failing StatFs, still contributes a point.
        int result, baseProcessCount = 15, baseServiceCount = 25;
        int memUseScore = 1, schedWaitMaxScore = 0, schedWaitSumScore = 1;
        int sdfreeScore = 1, ioScore = 0, progressCountcore = 0, serviceCountScore = 0;
        float value, temp, copyLoadAvg;

        // Stronger devices get larger divisors, so they tolerate more running processes and
        // services per lost point. Below 50, the 15 and 25 defaults stay.
        if(monitor.deviceScore >= 90) {
            baseProcessCount = 45;
            baseServiceCount = 60;
        } else if(monitor.deviceScore >= 85) {
            baseProcessCount = 40;
            baseServiceCount = 55;
        } else if(monitor.deviceScore >= 75) {
            baseProcessCount = 30;
            baseServiceCount = 45;
        } else if(monitor.deviceScore >= 60) {
            baseProcessCount = 25;
            baseServiceCount = 35;
        } else if(monitor.deviceScore >= 50) {
            baseProcessCount = 20;
            baseServiceCount = 25;
        }
        // Each full multiple of the base costs one point. For example, deviceScore 80 gives base
        // 30, and 70 processes give 10 - 2 = 8.
        progressCountcore = 10 - (monitor.runningProcessCount / baseProcessCount);
        if(progressCountcore < 0) {
            progressCountcore = 0;
        }
        serviceCountScore = 10 - (monitor.runningServiceCount / baseServiceCount);
        if(serviceCountScore < 0) {
            serviceCountScore = 0;
        }

        // Memory is judged in priority order: first the low-memory flag, then any positive trim
        // level, then the free-memory ratio, and only the first that applies counts. Under
        // pressure the score still scales with deviceScore, and low memory below 40 keeps the
        // default 1. With neither flag and totalMemMb at 0 or less, the score also stays 1.
        if(monitor.lowMemory) {
            if(monitor.deviceScore >= 85) {
                memUseScore = 6;
            } else if(monitor.deviceScore >= 75) {
                memUseScore = 5;
            } else if(monitor.deviceScore >= 60) {
                memUseScore = 4;
            } else if(monitor.deviceScore >= 50) {
                memUseScore = 3;
            } else if(monitor.deviceScore >= 40) {
                memUseScore = 2;
            }
        } else if(monitor.trimLevel > 0) {
            if(monitor.deviceScore >= 85) {
                memUseScore = 9;
            } else if(monitor.deviceScore >= 75) {
                memUseScore = 7;
            } else if(monitor.deviceScore >= 60) {
                memUseScore = 6;
            } else if(monitor.deviceScore >= 50) {
                memUseScore = 4;
            } else if(monitor.deviceScore >= 40) {
                memUseScore = 3;
            } else {
                memUseScore = 2;
            }
        } else if(monitor.totalMemMb > 0) {
            // the first threshold pair that is not undercut decides the score; undercutting all keeps 1
            temp = (int)(100 * monitor.availMemMb / monitor.totalMemMb);
            // For example, 4000 total and 1000 available give temp 25, so the score is 7.
            if(temp >= 60 || monitor.availMemMb >= 1500) {
                // Either condition can qualify a level, so 1600 free out of 12000 scores 10 even
                // though the ratio is only 13.
                memUseScore = 10;
            } else if(temp >= 55 || monitor.availMemMb >= 1300) {
                memUseScore = 9;
            } else if(temp >= 50 || monitor.availMemMb >= 1100) {
                memUseScore = 8;
            } else if(temp >= 45 || monitor.availMemMb >= 900) {
                memUseScore = 7;
            } else if(temp >= 40 || monitor.availMemMb >= 800) {
                memUseScore = 6;
            } else if(temp >= 35 || monitor.availMemMb >= 700) {
                memUseScore = 5;
            } else if(temp >= 30 || monitor.availMemMb >= 600) {
                memUseScore = 4;
            } else if(temp >= 25 || monitor.availMemMb >= 500) {
                memUseScore = 3;
            } else if(temp >= 20 || monitor.availMemMb >= 400) {
                memUseScore = 2;
            }
        }

        // Each 10 of sysCpu costs one point, so 35 gives 10 - 3 = 7, and 100 or more gives 0.
        int cpuLoadScore = 10 - monitor.sysCpu / 10;
        if(cpuLoadScore < 0) {
            cpuLoadScore = 0;
        }

        // Each 20 of cpuInfo.ioTime costs a point, so 50 gives 10 - 2 = 8.
        ioScore = 10 - (monitor.cpuInfo.ioTime / 20);
        if(ioScore < 0) {
            ioScore = 0;
        }

        // Uses the smallest of the three cpuLoads entries, divided by cpuCount. For example, loads
        // 8, 9 and 10 on 4 cores give 2, which scores 8.
        copyLoadAvg = Math.min(monitor.cpuLoads[2], monitor.cpuLoads[1]);
        temp = Math.min(copyLoadAvg, monitor.cpuLoads[0]) / monitor.cpuCount;
        if(temp < 0) {
            temp = 0;
        }
        int sysloadavgScore = 10 - Math.round(temp);
        if(sysloadavgScore < 0) {
            sysloadavgScore = 0;
        }

        // Free data-partition space in MB (block size times available blocks) is stored in
        // statCollector.availableStorageMb. It scores one point per full 1024 MB, capped at 10, so
        // 5120 MB gives 5. Any exception leaves the score at 1 and the stored value untouched.
        try {
            String path = Environment.getDataDirectory().getPath();
            StatFs sf = new StatFs(path);
            long size = sf.getBlockSize();
            long free = sf.getAvailableBlocks();
            final long MEGABYTES = 1024L * 1024L;
            long freeMegs = size * free / MEGABYTES;
            monitor.statCollector.availableStorageMb = (int)freeMegs;
            sdfreeScore = (int)freeMegs / 1024;
            if(sdfreeScore > 10) {
                sdfreeScore = 10;
            }
        } catch(Exception e) {
        }

        // With readable sched data, both the worst wait and the share of time spent waiting count.
        // For example, waitMax 120 gives 10 - 2 = 8.
        if(!monitor.schedUnreadable) {
            schedWaitMaxScore = 10 - (int)monitor.waitMax / 50;
            if(schedWaitMaxScore < 0) {
                schedWaitMaxScore = 0;
            }

            // The ratio of waitSum to cpuInfo.totalTime is capped at 1, so the score falls from 10
            // to 0 as waiting approaches total time. A ratio of 0.25 gives round(7.5) = 8.
            temp = monitor.waitSum / monitor.cpuInfo.totalTime;
            if(temp >= 1) {
                temp = 1;
            }
            schedWaitSumScore = Math.round((1 - temp) * 10);
        } else {
            // Without sched data, per-core load above 1 stands in, and each 0.4 of excess costs a
            // point. For example, load 8 on 4 cores gives 10 - round(2.5) = 7.
            temp = monitor.cpuLoads[0] / monitor.cpuCount - 1;
            if(temp < 0) {
                temp = 0;
            }
            schedWaitMaxScore = 10 - Math.round(2.5f * temp);
            if(schedWaitMaxScore < 0) {
                schedWaitMaxScore = 0;
            }
        }

        value = memUseScore + ioScore + cpuLoadScore + progressCountcore + 0.5f * serviceCountScore + 0.5f * sdfreeScore;
        // The load and wait weights sum to 1 in both branches, so losing sched data redistributes
        // their weight without shrinking it.
        if(!monitor.schedUnreadable) {
            value = 0.4f * sysloadavgScore + value + 0.2f * schedWaitMaxScore + 0.4f * schedWaitSumScore;
        } else {
            value = 0.7f * sysloadavgScore + value + 0.3f * schedWaitMaxScore;
        }
        lastScore = (int)value;
        // Adds 40% of deviceScore, rounds and caps. For example, a sum of 50.3 with deviceScore 80
        // gives round(82.3) = 82.
        result = Math.round(value + 0.4f * monitor.deviceScore);
        if(result > 100) {
            result = 100;
        }
        LogUtil.debug("OnlineMonitor", "系统分=" + result + ",DevicesScore=" + (0.4f * monitor.deviceScore) +
                ",memUseScore=" + memUseScore + ",ioScore=" + ioScore + ",cpuPercentScore=" + cpuLoadScore +
                ",progressCountcore=" + progressCountcore + ", serviceCountScore=" + serviceCountScore +
                ",sdfreeScore=" + sdfreeScore + ",sysloadavgScore=" + sysloadavgScore +
                ", schedWaitMaxScore=" + schedWaitMaxScore + ",schedWaitSumScore=" + schedWaitSumScore);
        return result;
    }

    /**
     * Rates in-app responsiveness by timing two probes on the calling thread and combining thread,
     * message, memory and load readings from the monitor. The sleep probe blocks the caller for at
     * least about 100 ms.
     */
    public int scoreRuntime(PerformanceMonitor monitor) {
        if(monitor == null) {
            return 0;
        }

        long beginSystemTime, endSystemTime;
        long beginThreadTime, endThreadTime, threadTimeCost;
        int sysloadavgScore = 0, ioScore = 0;
        int schedulScore, ioTimeScore = 0, vmThreadScore = 0;

        // Sleep probe: 100 sleeps of 1 ms should take about 100 ms, and each 20 ms over that costs
        // a point, so 160 ms gives 10 - 3 = 7. Interrupts are swallowed and the loop carries on.
        beginSystemTime = System.currentTimeMillis();
        for(int j = 0; j < 100; j++) {
            try {
                Thread.sleep(1);
            } catch(InterruptedException e) {
            }
        }
        endSystemTime = System.currentTimeMillis();
        scheduleDuration = endSystemTime - beginSystemTime;
        schedulScore = 10 - ((int)scheduleDuration - 100) / 20;
        if(schedulScore < 0) {
            schedulScore = 0;
        }

        // CPU probe: a fixed 100000-step sum, truncated to short at each step, is timed by both
        // System.nanoTime and thread CPU time. The sum is kept in cpuLoopResult.
        cpuLoopResult = 0;
        beginSystemTime = System.nanoTime();
        beginThreadTime = Debug.threadCpuTimeNanos();
        for(int i = 0; i < 100000; i++) {
            cpuLoopResult = (short)(cpuLoopResult + i);
        }
        endThreadTime = Debug.threadCpuTimeNanos();
        endSystemTime = System.nanoTime();
        // Each fifth of the loop's CPU time by which wall time exceeds it costs a point. For
        // example, 2,000,000 ns of CPU and 2,800,000 ns of wall time give 10 - 800000 / 400000 =
        // 8. The CPU time is cast to int before dividing by 5, and the divisor is kept at least 1.
        threadTimeCost = endThreadTime - beginThreadTime;
        runTimeNanos = endSystemTime - beginSystemTime;
        // compares wall-clock time against thread CPU time of the busy loop
        long gapScore = (10 - (runTimeNanos - threadTimeCost) / Math.max(1, (int)threadTimeCost / 5));
        if(gapScore < 0) {
            gapScore = 0;
        }

        float temp;
        // With sched data, this scores per-core threadLoad and growth over the monitor's
        // baselines. Each 10 extra threads and each 100 extra sched counts cost a point; for
        // example, 45 threads against a base of 25 give 8.
        if(!monitor.schedUnreadable) {
            temp = monitor.threadLoad / monitor.cpuCount;
            if(temp < 0) {
                temp = 0;
            }
            sysloadavgScore = 10 - Math.round(temp);
            if(sysloadavgScore < 0) {
                sysloadavgScore = 0;
            }
            int threadGap = monitor.threadCount - monitor.threadCountBase;
            ioScore = 10 - threadGap / 10;
            if(ioScore < 0) {
                ioScore = 0;
            }

            int schedGap = monitor.schedCount - monitor.schedCountBase;
            ioTimeScore = 10 - schedGap / 100;
            if(ioTimeScore < 0) {
                ioTimeScore = 0;
            }
        } else {
            // Without sched data, the scores fall back to I/O time and the first cpuLoads entry
            // per core, as in scoreSystem. ioTimeScore stays 0 and is not summed.
            int ioTime = monitor.cpuInfo.ioTime;
            ioScore = 10 - ioTime / 20;
            if(ioScore < 0) {
                ioScore = 0;
            }

            temp = monitor.cpuLoads[0] / monitor.cpuCount;
            if(temp < 0) {
                temp = 0;
            }
            sysloadavgScore = 10 - Math.round(temp);
            if(sysloadavgScore < 0) {
                sysloadavgScore = 0;
            }
        }

        // The first 10 threads are free and each further 10 cost a point, so 35 threads give 10 -
        // 2 = 8.
        int pastTime = monitor.threadCount - 10;
        if(pastTime < 0) {
            pastTime = 0;
        }

        vmThreadScore = 10 - pastTime / 10;
        if(vmThreadScore < 0) {
            vmThreadScore = 0;
        }

        // Each 5 backlogged messages cost a point, and so does each 10 CPU switches. Both are
        // floored at 0.
        int messageSumScore = 10 - monitor.messageBacklog / 5;
        if(messageSumScore < 0) {
            messageSumScore = 0;
        }
        int cpuSwitchesScore = 10 - monitor.cpuSwitches / 10;
        if(cpuSwitchesScore < 0) {
            cpuSwitchesScore = 0;
        }
        // This score depends only on sdkVersion: 23 and up give 10, 21 to 22 give 6, 19 to 20 give
        // 4, 17 to 18 give 2, and older keeps 1.
        int gcScore = 1;
        if(monitor.sdkVersion >= 23) {
            gcScore = 10 - 0;
        } else if(monitor.sdkVersion >= 21) {
            gcScore = 6;
        } else if(monitor.sdkVersion >= 19) {
            gcScore = 4;
        } else if(monitor.sdkVersion >= 17) {
            gcScore = 2;
        }
        gcCount = monitor.gcCount;
        // Heap plus native allocation as a percentage of heapLimitMb, with each 10% costing a
        // point. For example, 96 + 32 of 256 is 50% and scores 5.
        int memUsePercent = (int)(100 * (monitor.usedHeapMb + monitor.nativeAllocMb) / monitor.heapLimitMb);
        int memScore = 10 - memUsePercent / 10;
        if(memScore < 0) {
            memScore = 0;
        }
        float value = 0.4f * vmThreadScore + 0.6f * messageSumScore + 0.5f * memScore + 0.5f * cpuSwitchesScore + 0.4f * gcScore;
        // Without sched data, the sleep probe gets full weight and the CPU gap half, while load
        // drops to 0.5.
        if(!monitor.schedUnreadable) {
            value = (float)((double)value + (0.5f * ioScore + 0.5f * ioTimeScore) + 0.6 * sysloadavgScore + 0.7f * schedulScore + 0.3f * gapScore);
        } else {
            value += 0.6f * ioScore + 0.5f * sysloadavgScore + 1f * schedulScore + 0.5f * gapScore;
        }
        // Adds 30% of deviceScore and a third of lastScore. For example, a sum of 40, deviceScore
        // 80 and lastScore 60 give round(83.998) = 84.
        value = Math.round(value + (0.3f * monitor.deviceScore + 0.3333f * lastScore));
        int result = (int)value;
        if(result > 100) {
            result = 100;
        }
        return result;
    }

    /**
     * deviceInfo must be non-null, because only monitor is checked before deviceInfo is read.
     */
    public int scoreDevice(PerformanceMonitor monitor, DeviceInfo deviceInfo) {
        if(monitor == null) {
            return 0;
        }

        int cpuCountScore, cpuModleScore, apiScore, memScore, storeScore;
        int memLimitScore, screenScore, openglScore, infoScore;
        float value, openglv = 2;
        this.infoScore = infoScore = deviceInfo.getInfoScore();

        // The CPU count is added as a score as is, without scaling.
        cpuCountScore = deviceInfo.getCpuCount();
        cpuModleScore = deviceInfo.getCpuModelScore();

        // API level steps: above 23 gives 10, 23 gives 9, 21 to 22 give 7, and so on down to 3 at
        // 16. Anything older stays 2.
        apiScore = 2;
        if(monitor.sdkVersion > 23) {
            apiScore = 10;
        } else if(monitor.sdkVersion == 23) {
            apiScore = 9;
        } else if(monitor.sdkVersion >= 21) {
            apiScore = 7;
        } else if(monitor.sdkVersion >= 19) {
            apiScore = 6;
        } else if(monitor.sdkVersion >= 18) {
            apiScore = 5;
        } else if(monitor.sdkVersion >= 17) {
            apiScore = 4;
        } else if(monitor.sdkVersion >= 16) {
            apiScore = 3;
        }

        // Total RAM steps from 10 at 3400 down to 3 at 700. Anything below 700 scores 1.
        memScore = 1;
        if(monitor.totalMemMb >= 3400) {
            memScore = 10;
        } else if(monitor.totalMemMb >= 3000) {
            memScore = 9;
        } else if(monitor.totalMemMb >= 2500) {
            memScore = 8;
        } else if(monitor.totalMemMb >= 1700) {
            memScore = 7;
        } else if(monitor.totalMemMb >= 1400) {
            memScore = 6;
        } else if(monitor.totalMemMb >= 1000) {
            memScore = 5;
        } else if(monitor.totalMemMb >= 800) {
            memScore = 4;
        } else if(monitor.totalMemMb >= 700) {
            memScore = 3;
        } else if(monitor.totalMemMb <= 500) {
            memScore = 1;
        }
        // Must run before the weighted sum and the gpuScore fallback, because both read
        // cpuHzScore.
        initCpuHzScore(monitor);
        screenScore = deviceInfo.getScreenScore();

        memLimitScore = deviceInfo.getMemLimitScore();

        // Total data-partition size in whole GB (block size times block count, divided by a MB and
        // then by 1024) is stored in statCollector.totalStorageGb. For example, 64 GB scores 10
        // and 16 GB scores 5. Sizes under 5 GB, or any exception, keep 1.
        storeScore = 1;
        try {
            String path = Environment.getDataDirectory().getPath();
            StatFs sf = new StatFs(path);

            long size = sf.getBlockSize();
            long count = sf.getBlockCount();
            final long MEGABYTES = 1024L * 1024L;
            long totalSizeGb = size * count / MEGABYTES / 1024L;
            monitor.statCollector.totalStorageGb = (int)totalSizeGb;
            if(totalSizeGb >= 48) {
                storeScore = 10;
            } else if(totalSizeGb >= 24) {
                storeScore = 8;
            } else if(totalSizeGb >= 10) {
                storeScore = 5;
            } else if(totalSizeGb >= 8) {
                storeScore = 4;
            } else if(totalSizeGb >= 6) {
                storeScore = 3;
            } else if(totalSizeGb >= 5) {
                storeScore = 2;
            }
        } catch(Exception e) {
        }

        // glEsVersion is parsed as a float, and null or unparsable text keeps 2, which scores 6.
        try {
            if(monitor.glEsVersion != null) {
                openglv = Float.parseFloat(monitor.glEsVersion);
            }
        } catch(Exception e) {
        }
        // A version of 3.2 scores 10, 3.1 scores 9, 3.0 scores 8, 2.x scores 6, and anything below
        // 2 keeps 4.
        openglScore = 4;
        if(openglv > 3.1f) {
            openglScore = 10;
        } else if(openglv >= 3.1f) {
            openglScore = 9;
        } else if(openglv >= 3.0) {
            openglScore = 8;
        } else if(openglv >= 2.0) {
            openglScore = 6;
        }

        // When DeviceInfo reports 0, a GPU score is built from CPU count, clock and model. For
        // example, 8 cores, cpuHzScore 8 and model score 7 give 4 + 4 + 7 = 15.
        gpuScore = deviceInfo.getGpuScore();
        if(gpuScore == 0) {
            gpuScore = (int)(0.5f * cpuCountScore + 0.5f * cpuHzScore + 1 * cpuModleScore);
        }

        // Memory and CPU model carry the largest weights (1.3 and 1.5), and the sum is rounded and
        // capped at 100.
        value = apiScore + 1.3f * memScore + 0.7f * memLimitScore +
                1.5f * cpuModleScore + cpuCountScore + 0.8f * cpuHzScore + gpuScore +
                0.8f * infoScore + 0.5f * screenScore + 0.4f * openglScore + 0.5f * storeScore;
        value = Math.round(value);
        int result = (int)value;
        if(result > 100) {
            result = 100;
        }
        // The refresh happens after the result is fixed, so it cannot change this call's score.
        monitor.hardwareInfo.refresh();

        LogUtil.debug("OnlineMonitor", "设备分=" + result + "apiScore=" + apiScore + ",memScore="
                + memScore + ",memLimitScore=" + memLimitScore + ", cpuModleScore=" + cpuModleScore +
                ",cpuCountScore=" + cpuCountScore + ", CpuHzScore=" + cpuHzScore +
                ",GpuScore=" + gpuScore + ",screenScore=" + screenScore + ", openglScore=" + openglScore
                + ",storeScore=" + storeScore);
        return result;
    }

    /**
     * Blends peak and minimum CPU frequency into one score computed only once. After the first
     * call cpuHzScore is at least (1 + 3) / 2 = 2, so the guard skips later calls.
     */
    public void initCpuHzScore(PerformanceMonitor monitor) {
        if(cpuHzScore < 0) {
            int baseHz = 1;
            // cpuMaxHz steps from 10 at 2.4 down to 3 at 1.0, and anything below keeps 1.
            if(monitor.cpuMaxHz >= 2.4f) {
                baseHz = 10;
            } else if(monitor.cpuMaxHz >= 2.2f) {
                baseHz = 9;
            } else if(monitor.cpuMaxHz >= 2f) {
                baseHz = 8;
            } else if(monitor.cpuMaxHz >= 1.5f) {
                baseHz = 7;
            } else if(monitor.cpuMaxHz >= 1.3f) {
                baseHz = 6;
            } else if(monitor.cpuMaxHz >= 1.2f) {
                baseHz = 5;
            } else if(monitor.cpuMaxHz >= 1f) {
                baseHz = 3;
            }

            // minCpuFreq steps from 10 at 2.2 down to 5 at 1.0, and anything below keeps 3. The
            // two scores are averaged with integer division, so 9 and 7 give 8, while 9 and 6 give
            // 7.
            float minCpuFreq = monitor.statCollector.minCpuFreq;
            int freqHz = 3;
            if(minCpuFreq >= 2.2f) {
                freqHz = 10;
            } else if(minCpuFreq >= 2f) {
                freqHz = 9;
            } else if(minCpuFreq >= 1.5f) {
                freqHz = 8;
            } else if(minCpuFreq >= 1.3f) {
                freqHz = 7;
            } else if(minCpuFreq >= 1.2f) {
                freqHz = 6;
            } else if(minCpuFreq >= 1f) {
                freqHz = 5;
            }
            cpuHzScore = (baseHz + freqHz) / 2;
        }

    }
}
