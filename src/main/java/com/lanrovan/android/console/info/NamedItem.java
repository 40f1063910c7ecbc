/*
 * Base for items identified by a fixed name. The constructor throws NullPointerException for a
 * null, empty or underscore-containing name, so no such item is built.
 */
package com.lanrovan.android.console.info;

import android.text.TextUtils;

public abstract class NamedItem {

    public final String name;

    public NamedItem(String name) {
        if (TextUtils.isEmpty(name)) {
            throw new NullPointerException("name 不可为空");
        }
        if (name.contains("_")) {
            throw new NullPointerException("name 不可包含 \"_\" ");
        }
        this.name = name;
    }
}
