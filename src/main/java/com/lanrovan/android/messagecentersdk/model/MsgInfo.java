/*
 * A message in the form the list shows, built by MsgBean.convert. Its natural order puts pinned
 * (isTop) messages first and then the newest first by createTime.
 */
package com.lanrovan.android.messagecentersdk.model;

public class MsgInfo implements Comparable<MsgInfo> {
    public static final String TYPE_NEWS = "news";
    public static final String TYPE_SYSTEM = "system";

    public long   id;
    public long   nid;
    public String title;
    public String summary;
    public long   createTime;
    public boolean isRead;

    public String image;
    public String url;
    public String icon;
    public String type;
    public int isBigOrSmallSize;

    public boolean isTop;

    @Override
    public String toString() {
        return "MsgInfo{" +
                ", nid=" + nid +
                ", title='" + title + '\'' +
                ", summary='" + summary + '\'' +
                ", createTime=" + createTime +
                ", isRead=" + isRead +
                ", image='" + image + '\'' +
                ", url='" + url + '\'' +
                ", icon='" + icon + '\'' +
                ", type='" + type + '\'' +
                ", isBigOrSmallSize='" + isBigOrSmallSize + '\'' +
                '}';
    }

    /**
     * A pinned message sorts before an unpinned one whatever their times. Between two with the
     * same pinned state, createTime 200 comes before 100, and equal times give 0.
     */
    @Override
    public int compareTo(MsgInfo another) {
        int result;
        if (isTop && !another.isTop) {
            result = -1;
        } else if (!isTop && another.isTop) {
            result = 1;
        } else {
            result = another.createTime > createTime ? 1 : (another.createTime < createTime ? -1 : 0);
        }

        return result;
    }
}
