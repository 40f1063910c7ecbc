/*
 * Holds the app's backend environment in an eagerly created singleton and reports its name.
 * getInstance and getEnvironmentName both ask the SDK registry to initialise "ConfigSDK" first.
 */
package com.lanrovan.android.trinityconfig;

import com.lanrovan.android.SDKManager.core.SdkRegistry;
import com.lanrovan.lib.common.sdk.SdkManager;

/**
 * Description:拿到的环境有生产环境，测试环境，预发布环境
 *
 */

public class EnvConfig {

  private static EnvConfig instance = new EnvConfig();
  private Environment environment;

  private EnvConfig() {
    environment = Environment.production; //default to production env
  }

  public static EnvConfig getInstance() {
    SdkRegistry.getInstance().initSdk("ConfigSDK");
    return instance;
  }

  public String getEnvironmentName() {
    String result = "production";

    SdkRegistry.getInstance().initSdk("ConfigSDK");
    // Outside debug mode the result stays "production" whatever environment is set. For example,
    // staging outside debug still yields "production".
    if (SdkManager.getInstance().getExtractor().isDebug()) {
      if (environment == Environment.staging) {
        result = "staging";
      } else if (environment == Environment.test) {
        result = "test";
      }
    }
    return result;
  }

  public enum Environment {
    production,
    staging,
    test
  }
}
