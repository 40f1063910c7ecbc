package com.lanrovan.message.protocol.vo;

import org.msgpack.annotation.Message;

/**
 * Status of a message server answer: code 200 is success, info tells why otherwise.
 */
@Message
public class ResponseStatus {
    public int code;
    public String info;
}
