package com.lanrovan.message.protocol.request;

import org.msgpack.annotation.Message;

/**
 * Asks the message index for the messages after lastReqTime (0 for all).
 */
@Message
public class MessageListRequest {
    public long lastReqTime;
}
