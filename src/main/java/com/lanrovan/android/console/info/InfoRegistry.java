/*
 * Keeps NamedItem entries in a HashMap keyed by each item's name, so lookup by name is direct and
 * registering a second item with the same name replaces the first.
 */
package com.lanrovan.android.console.info;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfoRegistry extends NamedItem {

    Map<String, NamedItem> infos = new HashMap<>();

    public InfoRegistry(String name) {
        super(name);
    }

    /**
     * Names come out in HashMap iteration order, not in the order items were registered.
     */
    public List<String> listNames() {
        List<String> names = new ArrayList<>();
        Collection<NamedItem> infos = this.infos.values();
        for (NamedItem info : infos) {
            names.add(info.name);
        }
        return names;
    }

    public void register(NamedItem info) {
        infos.put(info.name, info);
    }

    public NamedItem findInfo(String name) {
        return infos.get(name);
    }
}
