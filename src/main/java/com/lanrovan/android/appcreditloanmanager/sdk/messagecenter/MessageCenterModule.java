/*
 * Builds the message-center configuration from a host chosen by build type.
 */
package com.lanrovan.android.appcreditloanmanager.sdk.messagecenter;

import com.lanrovan.android.appcreditloanmanager.util.AppContext;
import com.lanrovan.android.messagecentersdk.MessageCenterConfig;

public class MessageCenterModule {
    /**
     * Fixed once, when the class loads: debug builds use the plain-HTTP test host and all other
     * builds use the HTTPS host.
     */
    private final static String BASE_URL = AppContext.isDebugBuild() ? "http://message.test.loanapp.example" : "https://msgcenter.loanapp.example";

    public MessageCenterConfig createMessageCenterConfig() {
        return new MessageCenterConfig.ConfigBuilder().setUrl(BASE_URL).build();
    }
}
