/*
 * Builds a system LocalMessage by adding an icon url. buildSystemMessage stamps the type "system"
 * and returns the same shared instance on every call.
 */
package com.lanrovan.android.messagecentersdk.builder;

import com.lanrovan.android.messagecentersdk.model.LocalMessage;

public final class SystemMessageBuilder extends AbstractLocalMessageBuilder {

    public void setIconUrl(String iconUrl) {
        getMessage().setIconUrl(iconUrl);
    }

    public LocalMessage buildSystemMessage() {
        LocalMessage localMessage = getMessage();
        localMessage.setType("system");
        return localMessage;
    }
}
