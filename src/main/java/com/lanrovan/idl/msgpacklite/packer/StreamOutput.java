/*
 * msgpack's stream output over a DataOutputStream, with nothing added.
 */
package com.lanrovan.idl.msgpacklite.packer;

import java.io.DataOutputStream;

public class StreamOutput extends org.msgpack.io.StreamOutput {
    public StreamOutput(DataOutputStream out) {
        super(out);
    }
}
