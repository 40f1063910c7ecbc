/*
 * A msgpack packer bound to a new MessagePack instance, writing to the given output.
 */
package com.lanrovan.idl.msgpacklite.packer;

import org.msgpack.MessagePack;

public class MessagePackPacker extends org.msgpack.packer.MessagePackPacker {
    public MessagePackPacker(StreamOutput out) {
        super(new MessagePack(), out);
    }
}
