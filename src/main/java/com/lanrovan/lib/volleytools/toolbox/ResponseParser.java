package com.lanrovan.lib.volleytools.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

/**
 * Turns a network response into the request's result (or an error response).
 */
public interface ResponseParser<T> {

    Response<T> parse(NetworkResponse response);
}
