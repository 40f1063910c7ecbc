package com.lanrovan.android.neutron.vo;

import com.lanrovan.android.neutron.bundle.BundleFactory;
import com.lanrovan.android.neutron.bundle.NeutronBundle;
import com.lanrovan.android.neutron.rewrite.UrlRewriteRule;

import java.util.ArrayList;

/**
 * Holds the rewrite rules in insertion order and builds a new bundle from a rewritten URL.
 */
public class RewriteConfig {

    private ArrayList<UrlRewriteRule> rewrites;

    public RewriteConfig() {
        rewrites = new ArrayList<>();
    }

    /**
     * Returns the live list, so changes made through it affect later rewrites.
     */
    public ArrayList<UrlRewriteRule> getRewrites() {
        return rewrites;
    }

    public void putRewrite(UrlRewriteRule rule) {
        rewrites.add(rule);
    }

    public NeutronBundle rewrite(NeutronBundle bundle) {
        String url = bundle.getUri().toString();
        // Each rule receives the previous rule's output, so the order of the rules matters.
        for (UrlRewriteRule rule : rewrites) {
            url = rule.rewrite(url);
        }

        // The new bundle parses the rewritten URL again, so its parseResult reflects the new URL.
        NeutronBundle nowBundle = BundleFactory.getInstance().createBundle(url);
        nowBundle.setActivity(bundle.getActivity());
        // This overwrites the JSON parsed from the rewritten query with the original bundle's
        // JSON.
        nowBundle.setJson(bundle.getParams().getJson());
        nowBundle.setCallBack(bundle.getCallBack());
        // requestCode defaults to 0, also for a non-numeric value.
        int requestCode;
        try {
            // The request code is read from the original map; "abc" gives 0 through the catch, and
            // a missing key gives 0 through the default.
            requestCode = Integer.valueOf(bundle.getParams().getOrDefault("requestCode", String.valueOf(0)));
        } catch (NumberFormatException e) {
            requestCode = 0;
        }
        nowBundle.putRequestCode(requestCode);

        return nowBundle;
    }
}
