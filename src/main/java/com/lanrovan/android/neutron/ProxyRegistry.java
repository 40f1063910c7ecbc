/*
 * Resolves a route source to the proxy that executes it. The proxy map is taken through reflection
 * from a NeutronManages instance and then kept for later calls. The source's target code is looked
 * up in the active router config, and that code is the key into the map. A missing map yields null
 * after logging and reporting CONFIG_NOT_CREATE. A missing proxy raises
 * TargetNotImplementException, which NeutronRouter.dispatch turns into a callback error and a
 * report.
 */
package com.lanrovan.android.neutron;

import android.util.Log;

import com.lanrovan.android.neutron.bundle.ErrorCode;
import com.lanrovan.android.neutron.exception.TargetNotImplementException;
import com.lanrovan.android.neutron.report.ErrorReporter;
import com.lanrovan.android.neutron.util.ReflectUtils;
import com.lanrovan.android.neutron.vo.RouterConfig;

import java.util.Map;

public class ProxyRegistry {

    private static ProxyRegistry instance = new ProxyRegistry();

    Map<String, NeutronProxy> proxyMap;

    private ProxyRegistry() {
    }

    public static ProxyRegistry getInstance() {
        return instance;
    }

    public NeutronProxy getProxy(String source) throws TargetNotImplementException {
        // Read once by reflection from the proxyMap of a NeutronManages instance. While the field
        // yields null, the read is retried on each call.
        if (proxyMap == null) {
            // 通过反射读取 NeutronManages 的 proxyMap
            proxyMap = (Map<String, NeutronProxy>) ReflectUtils.getField(
                    ReflectUtils.newInstance("com.lanrovan.android.neutron.NeutronManages"),
                    "proxyMap");
        }

        // Without a map no lookup is possible; null tells dispatch to return false.
        if (proxyMap == null) {
            Log.e("Neutron.Error", ErrorCode.CONFIG_NOT_CREATE.toString());
            new ErrorReporter().withErrorCode(ErrorCode.CONFIG_NOT_CREATE)
                    .report();
            return null;
        }

        NeutronProxy proxy;
        RouterConfig config = NeutronConfigManager.getInstance().getConfig().getRouter();

        // Two-step lookup: source to target code through the active config, then target code to
        // proxy. A source with no route gives a null code, which finds no proxy unless the map
        // holds a null key.
        proxy =  proxyMap.get(config.getTargetCode(source));

        if (proxy == null) {
            // The exception message includes the unresolved source, which makes missing
            // implementations visible in reports.
            throw new TargetNotImplementException("Neutron invoke1: 没有实现" + source + "的统跳接口");
        }

        return proxy;
    }

}
