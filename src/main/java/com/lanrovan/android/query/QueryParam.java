/*
 * Immutable name and value pair that QueryCodec's encoder collects and that join URL-encodes into
 * name=value text.
 */
package com.lanrovan.android.query;

class QueryParam {
    private String name;
    private String value;

    QueryParam(String key, String value){
        this.name = key;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
