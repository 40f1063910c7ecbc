package com.lanrovan.android.monitorsdk.performance;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * CPU use between two refreshes, from /proc/stat, /proc/&lt;pid&gt;/stat and /proc/loadavg
 * (times in clock ticks).
 */
public class CpuInfo {

    private final int pid;
    public int cpuCount;
    /** Load averages over 1, 5 and 15 minutes. */
    public float[] cpuLoads = new float[3];
    /** Busy ticks of the whole system and of this process since boot. */
    public long sysCpuTime;
    public long procCpuTime;
    /** Use in percent since the last refresh. */
    public int sysCpuPercent;
    public int pidCpuPercent;
    /** Ticks waiting for I/O since the last refresh. */
    public int ioWaitTime;
    public int ioTime;
    /** Ticks of all CPUs since the last refresh. */
    public long totalTime;

    private long lastTotal;
    private long lastBusy;
    private long lastProc;
    private long lastIoWait;

    public CpuInfo(int pid) {
        this.pid = pid;
    }

    public void refresh() {
        try {
            String[] stat = readLine("/proc/stat").trim().split("\\s+");
            long total = 0;
            for (int i = 1; i < stat.length; i++) {
                total += Long.parseLong(stat[i]);
            }
            long idle = Long.parseLong(stat[4]);
            long ioWait = stat.length > 5 ? Long.parseLong(stat[5]) : 0;
            long busy = total - idle - ioWait;
            long proc = 0;
            try {
                String line = readLine("/proc/" + pid + "/stat");
                String[] fields = line.substring(line.lastIndexOf(')') + 2).split("\\s+");
                proc = Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
            } catch (Exception e) {
                // another process's or no /proc entry
            }
            if (lastTotal > 0 && total > lastTotal) {
                totalTime = total - lastTotal;
                sysCpuPercent = (int) (100 * (busy - lastBusy) / totalTime);
                pidCpuPercent = (int) (100 * (proc - lastProc) / totalTime);
                ioWaitTime = (int) (ioWait - lastIoWait);
                ioTime = ioWaitTime;
            }
            lastTotal = total;
            lastBusy = busy;
            lastProc = proc;
            lastIoWait = ioWait;
            sysCpuTime = busy;
            procCpuTime = proc;
            String[] load = readLine("/proc/loadavg").trim().split("\\s+");
            for (int i = 0; i < 3; i++) {
                cpuLoads[i] = Float.parseFloat(load[i]);
            }
        } catch (Exception e) {
            // keeps the last values
        }
    }

    private static String readLine(String path) throws Exception {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return reader.readLine();
        }
    }
}
