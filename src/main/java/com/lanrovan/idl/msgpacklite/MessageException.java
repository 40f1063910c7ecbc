/*
 * An IOException subtype, so IOException handlers also catch message errors.
 */
package com.lanrovan.idl.msgpacklite;

import java.io.IOException;

public class MessageException extends IOException {
    public MessageException(String message) {
        super(message);
    }
}
