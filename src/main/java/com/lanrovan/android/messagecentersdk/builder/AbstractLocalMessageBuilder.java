/*
 * Holds a single LocalMessage that subclasses fill in, starting with title, summary and url.
 * getMessage is package-private, so only builders in this package can read it.
 */
package com.lanrovan.android.messagecentersdk.builder;

import com.lanrovan.android.messagecentersdk.model.LocalMessage;

abstract class AbstractLocalMessageBuilder {

    private LocalMessage message = new LocalMessage();

    public void setTitle(String title) {
        message.setTitle(title);
    }

    public void setSummary(String summary) {
        message.setSummary(summary);
    }

    public void setUrl(String url) {
        message.setUrl(url);
    }

    LocalMessage getMessage() {
        return message;
    }
}
