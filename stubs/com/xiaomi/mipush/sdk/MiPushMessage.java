package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Stand-in for the MiPush SDK's message (the vendor's SDK is not served): the content of a
 * pass-through or notification message and the topic or alias it was sent to.
 */
public class MiPushMessage implements Serializable {

    private final String content;
    private final String topic;
    private final String alias;

    MiPushMessage(String content, String topic, String alias) {
        this.content = content;
        this.topic = topic;
        this.alias = alias;
    }

    public String getContent() {
        return content;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }
}
