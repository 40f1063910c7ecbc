/*
 * Holds one log record: a row id, text content, a millisecond timestamp kept as a string, and a
 * type string.
 */
package com.lanrovan.android.logsdk.entry;

public class LogEntry {

    private int id;
    private String content;
    private String time = null;
    /*log type*/
    private String type;

    public LogEntry() {
    }

    /**
     * Stamps the entry with the current epoch milliseconds, which cleanExpired later compares
     * against its cutoff; a null json leaves content null.
     */
    public LogEntry(String json) {
        time = String.valueOf(System.currentTimeMillis());
        setContent(json);
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns null when content is null, because the getBytes call then throws and the exception
     * is swallowed.
     */
    public String getUtf8Content() {
        String temp = null;
        try {
            byte[] bs = content.getBytes("UTF-8");
            if (bs != null) {
                temp = new String(bs);
            }
        } catch (Exception e) {
        }
        return temp;
    }

    public void setContent(String json) {
        if (json != null) {
            this.content = json;
        }
    }

}
