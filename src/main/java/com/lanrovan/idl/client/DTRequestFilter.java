/*
 * Sets the "dt" request header that picks the body format: "p" when asked for, otherwise "j".
 */
package com.lanrovan.idl.client;

public class DTRequestFilter implements RequestFilter {
    private String dataType = "p";

    public DTRequestFilter(String dt) {
        // Any other value, null included, becomes "j".
        if (!"p".equals(dt)) {
            dataType = "j";
        }
    }

    @Override
    public void filter(RequestContext ctx) {
        ctx.getRequestBuilder().header("dt", dataType);
    }
}
