package com.jalvotra.point.state;

/**
 * Only a getter is exposed here, so enabled stays false until something else assigns it.
 */
public class SwitchState {

  private boolean enabled;

  public boolean isEnabled() {
    return enabled;
  }
}
