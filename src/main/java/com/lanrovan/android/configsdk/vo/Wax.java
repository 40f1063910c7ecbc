/*
 * Holds a name and version pair, readable through getters only.
 */
package com.lanrovan.android.configsdk.vo;

public class Wax {

    private String name;
    private String version;

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
