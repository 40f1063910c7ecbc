package com.lanrovan.message.protocol.result;

import com.lanrovan.message.protocol.vo.MsgVO;
import com.lanrovan.message.protocol.vo.ResponseStatus;

import org.msgpack.annotation.Message;
import org.msgpack.annotation.Optional;

import java.util.List;

/**
 * The message index answer: its status, the messages, and the time to ask from next.
 */
@Message
public class MessageListResult {
    @Optional
    public ResponseStatus status;
    @Optional
    public List<MsgVO> messages;
    public long lastReqTime;
}
