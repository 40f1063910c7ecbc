/*
 * Signals that no target implementation was found for a request, and converts it into the fixed
 * TARGET_NOT_IMPLEMENT error.
 */
package com.lanrovan.android.neutron.exception;

import com.lanrovan.android.neutron.bundle.ErrorCode;
import com.lanrovan.android.neutron.bundle.NeutronError;

/**
 * 未找到对应的任何实现
 *
 */
public class TargetNotImplementException extends NeutronException {

    @Override
    public NeutronError toError() {
        // The detail message given to the constructor is not used: the error always has code 404
        // and the message from ErrorCode.
        return new NeutronError(ErrorCode.TARGET_NOT_IMPLEMENT.getCode(), ErrorCode.TARGET_NOT_IMPLEMENT.getMessage());
    }

    public TargetNotImplementException(String detailMessage) {
        super(detailMessage);
    }
}
