package com.lanrovan.android.messagecentersdk.model;

import com.activeandroid.Model;

/**
 * A message of the server's message index, as stored in the DaoMessage table.
 */
public class DaoMessage extends Model {
    public long nid;
    public String title;
    public String summary;
    public String type;
    public String attachment;
    public long createTime;
    public long expireTime;
    public long srcId;
    public boolean isRead;
    public boolean isPromotion;
}
