package com.lanrovan.android.monitorsdk.performance.stat;

/**
 * Frames per second measured on one screen.
 */
public class FpsStat {
    public String viewName;
    public float fps;

    public FpsStat(String viewName, float fps) {
        this.viewName = viewName;
        this.fps = fps;
    }
}
