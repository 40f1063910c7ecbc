/*
 * Holds one cached config entry: the constructor stores the version in the public id, setters fill
 * the key, content and modification time, and getFileName derives the storage name from key and
 * version.
 */
package com.lanrovan.android.configsdk.vo;

/**
 * 一份缓存的配置；文件名为 hashKey-版本号
 */
public class CacheData {

    public int id;
    private String hashKay;
    private String data;
    private long lastModified;

    public CacheData(int version) {
        this.id = version;
    }

    public String getHashKay() {
        return hashKay;
    }

    public void setHashKay(String hashKay) {
        this.hashKay = hashKay;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * Joins key and version with a dash, e.g. hashKay "ab12" and id 3 give "ab12-3"; an unset key
     * yields "null-3".
     */
    public String getFileName() {
        return hashKay + "-" + id;
    }
}
