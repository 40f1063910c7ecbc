/*
 * Appends a NeutronBundle's parameters to a target URL as query parameters, taking either the JSON
 * form or the key/value map.
 */
package com.android.lanrovan.webview.util;

import android.net.Uri;
import android.text.TextUtils;

import com.lanrovan.android.query.QueryCodec;
import com.lanrovan.android.neutron.bundle.NeutronBundle;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成目标URL
 */
public class UrlBuilder {

    public static String buildUrl(NeutronBundle bundle, String target) {
        Uri targetUri = Uri.parse(target);
        String jsonParams = bundle.getParams().getJson();
        Map<String, String> paramMap = bundle.getParams().getMap();
        // JSON params win over the map. They are encoded by QueryCodec and joined with ? or &, so
        // a target that already has a query, such as one ending in ?a=1, gets &.
        if (!TextUtils.isEmpty(jsonParams)) {
            JSONObject jOrget = null;
            try {
                jOrget = new JSONObject(jsonParams);
                String route = QueryCodec.encode(jOrget);
                target = target + (TextUtils.isEmpty(targetUri.getQuery()) ? "?" : "&") + route;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (!paramMap.isEmpty()) {
            // Map entries go through Uri.Builder, which encodes each key and value.
            Uri.Builder builder = targetUri.buildUpon();
            for (String key : paramMap.keySet()) {
                String value = paramMap.get(key);
                builder.appendQueryParameter(key, value);
            }
            target = builder.build().toString();
        }
        // With neither kind of params, the target is returned as given.
        return target;
    }

}
