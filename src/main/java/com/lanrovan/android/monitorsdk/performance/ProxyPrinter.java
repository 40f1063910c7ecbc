package com.lanrovan.android.monitorsdk.performance;

import android.util.Printer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * The main looper's message logger: times each dispatched message. While one runs the probe
 * thread takes the main thread's stack every 200 ms from the lag threshold on; a message slower
 * than the threshold is reported as a lag and written to the monitor's log folder.
 */
public class ProxyPrinter implements Printer {

    private final PerformanceMonitor monitor;
    private final PrintStream lagLog;
    private long dispatchStart;

    public ProxyPrinter(PerformanceMonitor monitor) throws FileNotFoundException {
        this.monitor = monitor;
        lagLog = PerformanceMonitor.logDir == null ? null
                : new PrintStream(new FileOutputStream(new File(PerformanceMonitor.logDir, "lag.txt"), true));
    }

    @Override
    public void println(String x) {
        if (x == null) {
            return;
        }
        if (x.startsWith(">>>>> Dispatching")) {
            dispatchStart = System.currentTimeMillis();
            if (monitor.probeHandler != null && !monitor.inBackground) {
                monitor.anrCheckEnabled = true;
                monitor.probeHandler.removeMessages(18);
                monitor.probeHandler.sendEmptyMessageDelayed(18, monitor.lagThresholdLow);
            }
        } else if (x.startsWith("<<<<< Finished") && dispatchStart > 0) {
            long end = System.currentTimeMillis();
            long cost = end - dispatchStart;
            monitor.anrCheckEnabled = false;
            if (monitor.probeHandler != null) {
                monitor.probeHandler.removeMessages(18);
            }
            if (cost >= monitor.lagThresholdLow) {
                if (lagLog != null) {
                    lagLog.println(dispatchStart + " " + cost + " " + monitor.currentActivityName);
                }
                monitor.reportLag(dispatchStart, end, cost);
            }
        }
    }
}
