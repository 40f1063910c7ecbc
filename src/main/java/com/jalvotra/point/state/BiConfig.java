package com.jalvotra.point.state;

/**
 * The switch of the BI database tracker.
 */
public class BiConfig extends SwitchState {
}
