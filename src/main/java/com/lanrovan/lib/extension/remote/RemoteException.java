/*
 * VolleyError subtype that carries a readable message, such as the timeout text that
 * VolleyErrorMapper builds.
 */
package com.lanrovan.lib.extension.remote;

import com.android.volley.VolleyError;

public class RemoteException extends VolleyError {
    public RemoteException() {
        super();
    }

    public RemoteException(String exceptionMessage) {
        super(exceptionMessage);
    }
}
