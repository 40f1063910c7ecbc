/*
 * Turns a Volley network reply into a typed result: only status 200 is decoded, by reading the
 * body as MessagePack into the given class, and any other status or any decode failure becomes an
 * error response.
 */
package com.lanrovan.lib.extension.remote.protocol.msgpack;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanrovan.lib.extension.cache.DiskCache;
import com.lanrovan.lib.wacvolley.toolbox.ResponseParser;

public class MsgpackResponseParser<T> implements ResponseParser<T> {
    private final Class<T> resultClass;

    public MsgpackResponseParser(Class<T> clazz) {
        this.resultClass = clazz;
    }

    @Override
    public Response<T> parse(NetworkResponse response) {
        Response result;
        if (response.statusCode == 200) {
            try {
                // The null cache entry means Volley does not store this decoded reply in its
                // cache.
                result = (Response.success(DiskCache.getMessagePack().read(response.data, resultClass), null));
            } catch (Throwable e) {
                // Any Throwable from decoding is wrapped in a ParseError, which VolleyErrorMapper
                // maps to the parse-failure text.
                result = Response.error(new ParseError(e));
            }
        } else {
            //预留其它状态处理
            result = Response.error(new VolleyError("服务器返回未知状态码 " + response.statusCode + " ，无法解析！"));
        }
        return result;
    }
}
