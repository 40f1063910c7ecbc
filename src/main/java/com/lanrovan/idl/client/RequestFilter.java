/*
 * One filter step, run with the context of the request it acts on.
 */
package com.lanrovan.idl.client;

public interface RequestFilter {
    void filter(RequestContext ctx);
}
