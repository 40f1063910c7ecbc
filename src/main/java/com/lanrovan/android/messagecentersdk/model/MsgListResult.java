package com.lanrovan.android.messagecentersdk.model;

import org.msgpack.annotation.Message;
import org.msgpack.annotation.Optional;

import java.util.List;

/**
 * One page of a message list: its messages and the cursor for the next page.
 */
@Message
public class MsgListResult {
    @Optional
    public List<MsgBean> msgs;
    public long lastMsgTime;
}
