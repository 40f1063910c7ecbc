package com.jalvotra.point.state;

/**
 * A tracker's on/off switch; off until Point's setup turns it on.
 */
public class SwitchState {

  private boolean enabled;

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
