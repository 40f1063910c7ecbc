/*
 * Keeps the raw stream beside msgpack's input so a reader can ask whether bytes remain.
 */
package com.lanrovan.idl.msgpacklite.unpacker;

import org.msgpack.io.StreamInput;

import java.io.IOException;
import java.io.InputStream;

/**
 * msgpack's StreamInput that also tells whether more data follows.
 */
public class Input extends StreamInput {
    private final InputStream stream;

    public Input(InputStream in) {
        super(in);
        this.stream = in;
    }

    public boolean hasMore() {
        try {
            // available counts only bytes readable without blocking, so false may also mean data
            // not yet arrived; an IOException counts as none left.
            return stream.available() > 0;
        } catch (IOException e) {
            return false;
        }
    }
}
