/*
 * Unchecked exception that QueryCodec throws for malformed query strings or for key shapes it
 * cannot merge.
 */
package com.lanrovan.android.query;

public class QueryException extends RuntimeException {
    public QueryException(String detailMessage) {
        super(detailMessage);
    }
}
