/*
 * Holds two ordered lists of filters that RpcCall runs against the same context: before-filters
 * once the URL is set but before the body is written, after-filters once the body and signature
 * are in place. Each list runs in the order its filters were added.
 */
package com.lanrovan.idl.client;

import java.util.ArrayList;
import java.util.List;

public class RequestFilterChain {
    private List<RequestFilter> beforeFilters;
    private List<RequestFilter> afterFilters;

    public RequestFilterChain() {
        beforeFilters = new ArrayList<RequestFilter>();
        afterFilters = new ArrayList<RequestFilter>();
    }

    public synchronized void addBefore(RequestFilter filter) {
        beforeFilters.add(filter);
    }

    public synchronized void addAfter(RequestFilter filter) {
        afterFilters.add(filter);
    }

    public void filterBefore(RequestContext ctx) {
        for (RequestFilter filter:beforeFilters) {
            filter.filter(ctx);
        }
    }

    public void filterAfter(RequestContext ctx) {
        for (RequestFilter filter:afterFilters) {
            filter.filter(ctx);
        }
    }
}
