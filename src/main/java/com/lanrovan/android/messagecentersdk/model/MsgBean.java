/*
 * A message as the network API delivers it. Its attachment field is JSON text that getAttachment
 * parses with Gson on first use and caches in attachmentBean; the icon, image, URL, picture-size
 * and pinned accessors all read that parsed object. convert copies everything into a MsgInfo and
 * fills defaults when no attachment can be read.
 */
package com.lanrovan.android.messagecentersdk.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.lanrovan.lib.common.device.StringSanitizer;

import org.msgpack.annotation.Message;

/**
 *
 * 对于网络API来说的一条消息
 */
@Message
public class MsgBean
{

    public static final int SMALL_PIC = 0;
    public static final int BIG_PIC = 1;

    private static final int TOP = 1;
    private static final int NOT_TOP = 0;

    public long   id;
    public String title;
    public String summary;
    public long   createTime;
    public String type;
    public String attachment;   // JSON, parsed into attachmentBean

    public Attachment attachmentBean;

    /**
     * Parsing runs only while attachmentBean is null and the text is non-empty; a parse failure
     * returns null without caching anything, so the next call parses again.
     */
    public Attachment getAttachment(){
        if (attachmentBean == null && !StringSanitizer.isEmpty(attachment)) {
            try {
                attachmentBean = new Gson().fromJson(attachment, Attachment.class);
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }
        return attachmentBean;
    }

    public String getIcon(){
        // Reading attachmentBean directly works because a non-null result from getAttachment is
        // always that cached field.
        return getAttachment() == null ? null:attachmentBean.icon;
    }

    public String getImg(){
        return getAttachment() == null ? null:attachmentBean.img;
    }

    public String getUrl(){
        return getAttachment() == null ? null:attachmentBean.url;
    }

    public Integer getPicSize() {
        return getAttachment() == null ? null : attachmentBean.isBigOrSmallSize;
    }

    private boolean isTop() {
        Attachment attachment = getAttachment();
        return attachment != null && attachment.isTop == TOP;
    }

    public MsgInfo convert(){
        MsgInfo msgInfo = new MsgInfo();
        msgInfo.nid         = id;
        msgInfo.createTime  = createTime;
        msgInfo.icon        = getIcon();
        msgInfo.image       = getImg();
        msgInfo.url         = getUrl();
        msgInfo.summary     = summary;
        msgInfo.title       = title;
        msgInfo.type        = type;
        Integer picSize = getPicSize();
        // With no attachment the picture size falls back to BIG_PIC, the same value Attachment
        // uses when the JSON leaves isBigOrSmallSize out.
        msgInfo.isBigOrSmallSize = picSize == null ? BIG_PIC : picSize;
        msgInfo.isTop = isTop();
        return msgInfo;
    }

    @Message
    public static class Attachment {
        public String icon;

        /**
         * Gson fills img from the JSON key coverImg.
         */
        @SerializedName("coverImg")
        public String img;
        public String url;
        public int isBigOrSmallSize = BIG_PIC;
        public int isTop = NOT_TOP;
    }
}
