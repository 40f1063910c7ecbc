/*
 * MessagePack message with a status code at index 0 and optional text at index 1; the indexes fix
 * the wire layout, so renumbering them breaks existing data.
 */
package com.lanrovan.lib.extension.remote.protocol.msgpack;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;
import org.msgpack.annotation.NotNullable;
import org.msgpack.annotation.Optional;

/**
 * 回复结果状态码
 */
@Message
public class ResponseStatus {
    @Index(0)
    @NotNullable
    public int responseCode;
    //正常状态可选
    @Index(1)
    @Optional
    public String responseInfo;

    /**
     * Defaults to code 200 and leaves responseInfo null.
     */
    public ResponseStatus() {
        responseCode = 200;
    }

    public ResponseStatus(int responseCode) {
        // Uses an empty info string, unlike the no-argument form, which leaves it null.
        this(responseCode, "");
    }

    public ResponseStatus(int responseCode, String responseInfo) {
        this.responseCode = responseCode;
        this.responseInfo = responseInfo;
    }

    @Override
    public String toString() {
        return "ResponseStatus{" +
                "responseCode=" + responseCode +
                ", responseInfo='" + responseInfo + '\'' +
                '}';
    }
}
