/*
 * Interpolates two packed ARGB colors channel by channel for property animations.
 */
package com.android.lanrovan.webview.utils;

import android.animation.TypeEvaluator;

public class ArgbEvaluator implements TypeEvaluator {

    private static final ArgbEvaluator INSTANCE = new ArgbEvaluator();

    /**
     * Each 8-bit channel moves by fraction times its difference, truncated toward zero; e.g. red
     * from 0x00 to 0xFF at fraction 0.5 gives 0 + (int)127.5 = 127. Both values must be Integer,
     * or the casts throw.
     */
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        int startInt = (Integer) startValue;
        int startA = (startInt >> 24) & 0xff;
        int startR = (startInt >> 16) & 0xff;
        int startG = (startInt >> 8) & 0xff;
        int startB = startInt & 0xff;

        int endInt = (Integer) endValue;
        int endA = (endInt >> 24) & 0xff;
        int endR = (endInt >> 16) & 0xff;
        int endG = (endInt >> 8) & 0xff;
        int endB = endInt & 0xff;

        return ((startA + (int)(fraction * (endA - startA))) << 24) |
                ((startR + (int)(fraction * (endR - startR))) << 16) |
                ((startG + (int)(fraction * (endG - startG))) << 8) |
                ((startB + (int)(fraction * (endB - startB))));
    }
}
