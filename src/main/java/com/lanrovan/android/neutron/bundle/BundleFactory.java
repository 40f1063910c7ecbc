/*
 * Creates the shared factory on first use and turns a URL string into a UrlBundle; NeutronBridge
 * and RewriteConfig both build their bundles through it.
 */
package com.lanrovan.android.neutron.bundle;

/**
 * 统跳Bundle打包工厂
 *
 */
public class BundleFactory {

    private static BundleFactory instance;

    public static BundleFactory getInstance() {
        if (instance == null) {
            instance = new BundleFactory();
        }
        return instance;
    }

    private BundleFactory() {
    }

    public NeutronBundle createBundle(String url) {
        return new UrlBundle(url);
    }

}
