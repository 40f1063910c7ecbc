package com.lanrovan.android.monitorsdk.performance;

import android.view.Choreographer;

import com.lanrovan.android.monitorsdk.performance.stat.FpsStat;

/**
 * Counts the frames drawn on the main thread and reports the frame rate of the current screen
 * every {@link #WINDOW_NANOS}. Started when it is made; stopped when an activity pauses.
 */
public class FpsMonitor implements Choreographer.FrameCallback {

    private static final long WINDOW_NANOS = 5000000000L;
    private static final long FRAME_NANOS = 16666667L;

    private final PerformanceMonitor monitor;
    /** Share of the expected 60 frames per second drawn in the last window, 0-100. */
    public int frameScore = 100;
    /** 100 less 10 for each frame of the last window that took longer than three vsyncs. */
    public int lagScore = 100;
    /** Wall time of the last window's end, 0 before the first. */
    public long lastSampleTime;
    public boolean running;

    private long windowStart;
    private long lastFrame;
    private int frames;
    private int slowFrames;

    public FpsMonitor(PerformanceMonitor monitor) {
        this.monitor = monitor;
        running = true;
        Choreographer.getInstance().postFrameCallback(this);
    }

    public void stop() {
        running = false;
        windowStart = 0;
        Choreographer.getInstance().removeFrameCallback(this);
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (!running) {
            return;
        }
        if (windowStart == 0) {
            windowStart = frameTimeNanos;
            frames = 0;
            slowFrames = 0;
        } else {
            frames++;
            if (frameTimeNanos - lastFrame > 3 * FRAME_NANOS) {
                slowFrames++;
            }
            long elapsed = frameTimeNanos - windowStart;
            if (elapsed >= WINDOW_NANOS) {
                float fps = frames * 1000000000f / elapsed;
                frameScore = Math.min(100, Math.round(fps * 100 / 60));
                lagScore = Math.max(0, 100 - slowFrames * 10);
                lastSampleTime = System.currentTimeMillis();
                monitor.reportFps(new FpsStat(monitor.currentActivityName, fps));
                windowStart = frameTimeNanos;
                frames = 0;
                slowFrames = 0;
            }
        }
        lastFrame = frameTimeNanos;
        Choreographer.getInstance().postFrameCallback(this);
    }
}
