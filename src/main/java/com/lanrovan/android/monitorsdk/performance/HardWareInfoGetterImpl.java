/*
 * Reports device hardware to the performance monitor: core count from the runtime, first-core
 * frequencies from sysfs, total RAM from ActivityManager, and scores from SDK level, 64-bit ABI
 * support, screen pixels and the monitor's heap limit. refresh writes the frequencies into the
 * shared PerformanceMonitor state, so the monitor's statCollector must already exist.
 */
package com.lanrovan.android.monitorsdk.performance;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Reads the device's hardware: CPU cores and frequencies (sysfs), memory, screen.
 */
public class HardWareInfoGetterImpl implements DeviceInfo {

    private final PerformanceMonitor monitor;
    private final Context context;

    public HardWareInfoGetterImpl(PerformanceMonitor monitor, Context context) {
        this.monitor = monitor;
        this.context = context;
    }

    @Override
    public int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** Highest frequency of the first core in GHz, 0 when unknown. */
    public float getCpuMaxFreq() {
        return readFreqGhz("cpuinfo_max_freq");
    }

    /** Total RAM in MB. */
    public long getTotalMemory() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // totalMem is in bytes, and the two divisions by 1024 truncate to whole MB, e.g.
        // 3,221,225,472 bytes gives 3072.
        return info.totalMem / 1024 / 1024;
    }

    /** Reads the frequencies again into the monitor's snapshot. */
    public void refresh() {
        monitor.statCollector.minCpuFreq = readFreqGhz("cpuinfo_min_freq");
        monitor.cpuMaxHz = getCpuMaxFreq();
    }

    @Override
    public int getInfoScore() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 8 : Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 6 : 4;
    }

    @Override
    public int getCpuModelScore() {
        return Build.SUPPORTED_64_BIT_ABIS.length > 0 ? 8 : 4;
    }

    @Override
    public int getScreenScore() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int pixels = metrics.widthPixels * metrics.heightPixels;
        // Only the pixel count is compared, so orientation does not matter: a 1080x2340 screen has
        // 2,527,200 pixels, at least 2,073,600, and scores 10.
        return pixels >= 1080 * 1920 ? 10 : pixels >= 720 * 1280 ? 7 : pixels >= 480 * 800 ? 5 : 3;
    }

    @Override
    public int getMemLimitScore() {
        int limit = monitor.heapLimitMb;
        // A 384 MB limit fails the 512 test but passes 256, giving 8.
        return limit >= 512 ? 10 : limit >= 256 ? 8 : limit >= 192 ? 6 : limit >= 128 ? 4 : 2;
    }

    @Override
    public int getGpuScore() {
        return 0;
    }

    private static float readFreqGhz(String name) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/" + name))) {
            String line = reader.readLine();
            // The sysfs value is in kHz, so dividing by 1,000,000 gives GHz: 2,400,000 becomes
            // 2.4. A missing file or unparsable text returns 0.
            return line == null ? 0 : Long.parseLong(line.trim()) / 1000000f;
        } catch (Exception e) {
            return 0;
        }
    }
}
