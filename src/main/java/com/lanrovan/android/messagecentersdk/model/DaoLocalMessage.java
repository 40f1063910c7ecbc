package com.lanrovan.android.messagecentersdk.model;

import com.activeandroid.Model;

/**
 * A message saved on the device (nt://sdk-message/add-message), shown in the tab of its type.
 */
public class DaoLocalMessage extends Model {
    public String type;
    public String title;
    public String summary;
    public String url;
    public String imageUrl;
    public String iconUrl;
    public long createTime;
    public boolean isRead;
}
