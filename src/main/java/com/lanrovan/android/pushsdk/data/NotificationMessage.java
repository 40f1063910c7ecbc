/*
 * Immutable value carrying the title, description, url, id and style parsed from a pass-through
 * push payload; it implements Serializable so it can be handed on as one object.
 */
package com.lanrovan.android.pushsdk.data;

import java.io.Serializable;

public class NotificationMessage implements Serializable {
    private String title = "";
    private String description = "";
    private String pushUuid = "";
    private String url = "";
    private int style = 0;

    /**
     * Not callable from other classes; an instance made through it keeps every string field empty
     * and style at 0.
     */
    private NotificationMessage() {

    }

    public NotificationMessage(String title, String description, String url, String uuid, int style) {
        this.title = title;
        this.description = description;
        this.url = url;
        this.pushUuid = uuid;
        this.style = style;
    }

    public String getPushUuid() {
        return pushUuid;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public int getStyle() {
        return style;
    }
}
