package com.igexin.sdk.message;

import java.io.Serializable;

/**
 * Stand-in for the GeTui push SDK's pass-through message (the vendor's SDK is not served): the
 * payload with the task and message ids that the receipt names.
 */
public class GTTransmitMessage implements Serializable {

    private final byte[] payload;
    private final String taskId;
    private final String messageId;

    public GTTransmitMessage(byte[] payload, String taskId, String messageId) {
        this.payload = payload;
        this.taskId = taskId;
        this.messageId = messageId;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }
}
