/*
 * Serializable width and height pair; both fields start at zero.
 */
package com.lanrovan.android.monitorsdk.performance.a;

import java.io.Serializable;

public class ScreenSize implements Serializable {
    public int width;
    public int height;
}
