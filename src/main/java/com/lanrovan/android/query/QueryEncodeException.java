/*
 * Unchecked exception that QueryCodec.encode throws when a JSON value cannot be written as a
 * query.
 */
package com.lanrovan.android.query;

/**
 * query 编码异常
 */
public class QueryEncodeException extends RuntimeException {
    public QueryEncodeException(String detailMessage) {
        super(detailMessage);
    }
}
