package com.xiaomi.channel.commonutils.logger;

/**
 * Stand-in for the MiPush SDK's logger interface (the vendor's SDK is not served): where
 * {@link com.xiaomi.mipush.sdk.Logger} sends the SDK's log lines.
 */
public interface LoggerInterface {

    void log(String content, Throwable t);

    void log(String content);
}
