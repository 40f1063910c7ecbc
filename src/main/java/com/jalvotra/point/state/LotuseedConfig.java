package com.jalvotra.point.state;

import com.talmetec.core.AnalyticsSettings;

/**
 * The switch of the Lotuseed tracker, with the app key of the Lotuseed copy.
 */
public class LotuseedConfig extends SwitchState {

  public String getAppKey() {
    return AnalyticsSettings.appKey;
  }
}
