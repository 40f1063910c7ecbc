package com.lanrovan.android.monitorsdk.performance;

/**
 * Hardware facts scored by PerformanceScore.scoreDevice, each on a 0-10 scale except the CPU count.
 */
public interface DeviceInfo {

    int getInfoScore();

    int getCpuCount();

    int getCpuModelScore();

    int getScreenScore();

    int getMemLimitScore();

    /** 0 when unknown: the score is then estimated from the CPU. */
    int getGpuScore();
}
