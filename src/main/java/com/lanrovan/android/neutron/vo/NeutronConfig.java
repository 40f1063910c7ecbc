/*
 * Routing table and rewrite rules, set once in the constructor; the constructor accepts null for
 * either.
 */
package com.lanrovan.android.neutron.vo;

/**
 * 统跳配置：路由表与重写规则
 */
public class NeutronConfig {

    private RouterConfig router;

    private RewriteConfig rewrite;

    public NeutronConfig(RouterConfig router, RewriteConfig rewrite) {
        this.router = router;
        this.rewrite = rewrite;
    }

    public RouterConfig getRouter() {
        return router;
    }

    public RewriteConfig getRewrite() {
        return rewrite;
    }
}
