/*
 * Unchecked exception base; each subclass must convert itself into a NeutronError so it can be
 * passed to a callback.
 */
package com.lanrovan.android.neutron.exception;

import com.lanrovan.android.neutron.bundle.NeutronError;

public abstract class NeutronException extends RuntimeException {

    public NeutronException(String detailMessage) {
        super(detailMessage);
    }

    abstract public NeutronError toError();
}
