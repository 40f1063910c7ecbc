/*
 * Builds a news LocalMessage by adding an image url. buildNewsMessage stamps the type "news" and
 * returns the same shared instance on every call.
 */
package com.lanrovan.android.messagecentersdk.builder;

import com.lanrovan.android.messagecentersdk.model.LocalMessage;

public final class NewsMessageBuilder extends AbstractLocalMessageBuilder {
    public void setImageUrl(String imageUrl) {
        getMessage().setImageUrl(imageUrl);
    }

    public LocalMessage buildNewsMessage() {
        LocalMessage localMessage = getMessage();
        localMessage.setType("news");
        return localMessage;
    }
}
