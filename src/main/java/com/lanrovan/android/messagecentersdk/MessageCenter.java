/*
 * Public entry point that passes the given config straight to MessageCenterInitializer.init for
 * all setup.
 */
package com.lanrovan.android.messagecentersdk;

public class MessageCenter {
    public static void init(MessageCenterConfig config) {
        MessageCenterInitializer.init(config);
    }
}
