/*
 * Process-wide singleton that holds the console's top-level items by name and resolves
 * underscore-joined paths into nested items.
 */
package com.lanrovan.android.console;

import android.util.Log;

import com.lanrovan.android.console.info.InfoRegistry;
import com.lanrovan.android.console.info.NamedItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConsoleRegistry {

    public static boolean debugEnabled = false;

    private static final ConsoleRegistry instance = new ConsoleRegistry();

    public static ConsoleRegistry getInstance() {
        return instance;
    }

    /**
     * Top-level items only; deeper items live inside their InfoRegistry parents. Registering a
     * second item with the same name replaces the first.
     */
    Map<String, NamedItem> infos = new HashMap<>();

    public void register(NamedItem infoBean) {
        infos.put(infoBean.name, infoBean);
    }

    public NamedItem getInfo(String index) {
        // Path "net_dns" looks up "net" here and then "dns" inside it; the first miss stops the
        // walk and returns null, and every non-final level is cast to InfoRegistry.
        String[] ks = index.split("_");
        NamedItem infoAbs = null;
        for (String key : ks) {
            if (infoAbs == null) {
                infoAbs = infos.get(key);
            } else {
                infoAbs = ((InfoRegistry) infoAbs).findInfo(key);
            }
            if (infoAbs == null) {
                break;
            }
        }
        Log.d("ConsoleSDK", "getInfo: " + index);
        return infoAbs;
    }

    public List<String> getInfoNames() {
        List<String> names = new ArrayList<>();
        // The order follows the HashMap, so it is not the registration order.
        Collection<NamedItem> values = infos.values();
        for (NamedItem info : values) {
            names.add(info.name);
        }
        return names;
    }
}
