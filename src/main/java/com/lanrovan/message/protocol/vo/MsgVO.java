package com.lanrovan.message.protocol.vo;

import org.msgpack.annotation.Message;

/**
 * One message of the message index; attachment is a JSON text (flag, img, url, icon).
 */
@Message
public class MsgVO {
    public long id;
    public String title;
    public String summary;
    public String type;
    public String attachment;
    public long createTime;
    public long expireTime;
    public long srcId;
}
