/*
 * Startup hook for the SDK manager that builds the message-center configuration and passes it to
 * MessageCenter.init.
 */
package com.lanrovan.android.appcreditloanmanager.sdk.messagecenter;

import com.lanrovan.android.SDKManager.core.SdkInitializer;
import com.lanrovan.android.messagecentersdk.MessageCenter;

public class MessageCenterInitializer implements SdkInitializer {
    @Override
    public void init() {
        MessageCenterModule module = new MessageCenterModule();
        MessageCenter.init(module.createMessageCenterConfig());
    }
}
