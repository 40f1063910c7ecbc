/*
 * Supplies the routing and rewrite configuration that the router and proxy registry read on every
 * dispatch. A delivered config is taken first from the ConfigSDK cache under the "Neutron"
 * project, or pushed in through loadConfig. When neither yields a parsed result, a bundled asset
 * file is used. Each source is decrypted and parsed by parseConfig into a route table and a
 * rewrite rule list.
 */
package com.lanrovan.android.neutron;

import android.app.Application;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanrovan.android.configsdk.ConfigSDK;
import com.lanrovan.android.configsdk.vo.CacheData;
import com.lanrovan.android.neutron.rewrite.UrlRewriteRule;
import com.lanrovan.android.neutron.util.CipherUtils;
import com.lanrovan.android.neutron.vo.NeutronConfig;
import com.lanrovan.android.neutron.vo.RewriteConfig;
import com.lanrovan.android.neutron.vo.RouterConfig;
import com.lanrovan.lib.common.device.FileUtils;
import com.lanrovan.lib.common.sdk.SdkManager;

public class NeutronConfigManager {

    private static NeutronConfigManager instance = new NeutronConfigManager();

    /**
     * Config from the ConfigSDK cache or from loadConfig; null until a parse succeeds, which makes
     * getConfig fall back to the default.
     */
    NeutronConfig cachedConfig;

    /**
     * Parsed asset config; stays null after a failed read, so the asset is read again on the next
     * call.
     */
    NeutronConfig defaultConfig;

    private NeutronConfigManager() {
    }

    public static NeutronConfigManager getInstance() {
        return instance;
    }

    public NeutronConfig getConfig() {
        // A cached entry that fails to parse leaves cachedConfig null, so the cache is read and
        // parsed again on each call until it yields a result.
        if (cachedConfig == null) {
            CacheData cacheData = ConfigSDK.getCacheData("Neutron");
            if (cacheData != null && cacheData.getData() != null) {
                String routerInfo = cacheData.getData();
                NeutronConfig config = parseConfig(routerInfo);
                this.cachedConfig = config;
            }
        }

        return cachedConfig == null ? getDefaultConfig() : cachedConfig;
    }

    public NeutronConfig getDefaultConfig() {

        if (defaultConfig == null) {
            Application context = (Application) SdkManager.getInstance().getContext();
            try {
                byte[] buffer = FileUtils.readStream(context.getAssets().open("neutron_router_config.json"));
                defaultConfig = parseConfig(new String(buffer));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return defaultConfig;
    }

    /**
     * Replaces the active config unconditionally; a parse failure stores null, and getConfig then
     * serves the default config.
     */
    public void loadConfig(String routerInfo) {
        NeutronConfig config = parseConfig(routerInfo);
        this.cachedConfig = config;
    }

    @SuppressWarnings("ConstantConditions")
    NeutronConfig parseConfig(String data) {
        NeutronConfig config = null;
        try {
            String decryptData = CipherUtils.decrypt(data, "YOUR_CONFIG_KEY");

            JsonElement element = new JsonParser().parse(decryptData);
            JsonArray rewrites;
            JsonArray routes;
            // Two accepted shapes: a bare array holds only routes, e.g.
            // [{"source":"a","target":"b","type":"t"}] gives one route and an empty rewrite list;
            // an object carries "router" and "rewrite" arrays.
            if (element.isJsonArray()) {// 纯数组只含路由表
                routes = element.getAsJsonArray();
                rewrites = new JsonArray();
            } else if (element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                rewrites = object.getAsJsonArray("rewrite");
                routes = object.getAsJsonArray("router");
            } else {
                return null;
            }


            // Any exception from a route or rule below is caught by this method, so one malformed
            // entry discards the whole config and null is returned.
            RouterConfig routerConfig = parseRouters(routes);
            RewriteConfig rewriteConfig = parseRewrites(rewrites);
            config = new NeutronConfig(routerConfig, rewriteConfig);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    private RouterConfig parseRouters(JsonArray routes) {
        RouterConfig routerConfig = new RouterConfig();
        // Each entry needs source, target and type; a missing key throws and voids the whole
        // parse. Target and type are both keyed by source.
        for (int i = 0; i < routes.size(); i++) {
            JsonObject o = routes.get(i).getAsJsonObject();
            String source = o.get("source").getAsString();
            String target = o.get("target").getAsString();
            String type = o.get("type").getAsString();
            routerConfig.putTarget(source, target);
            routerConfig.putType(source, type);
        }
        return routerConfig;
    }

    private RewriteConfig parseRewrites(JsonArray rewrites) {
        RewriteConfig rewriteConfig = new RewriteConfig();
        for (int i = 0; i < rewrites.size(); i++) {
            JsonObject o = rewrites.get(i).getAsJsonObject();
            // Each rule is built from a "reg" string and a "replace" string and added in array
            // order.
            UrlRewriteRule rule = new UrlRewriteRule(o.get("reg").getAsString(), o.get("replace").getAsString());
            rewriteConfig.putRewrite(rule);
        }

        return rewriteConfig;
    }
}
