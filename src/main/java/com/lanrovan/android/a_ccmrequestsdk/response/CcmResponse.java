/*
 * Plain holder for a parsed reply's code, error message and data.
 */
package com.lanrovan.android.a_ccmrequestsdk.response;

public class CcmResponse {
    public int code;
    public String message;
    public String data;
}
