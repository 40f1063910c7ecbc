/*
 * Copies a stored DaoLocalMessage into a new MsgInfo field by field. The id comes from getId(),
 * iconUrl becomes icon and imageUrl becomes image; MsgInfo.nid is not assigned here.
 */
package com.lanrovan.android.messagecentersdk.converter;

import com.lanrovan.android.messagecentersdk.model.DaoLocalMessage;
import com.lanrovan.android.messagecentersdk.model.MsgInfo;

public class LocalMessageConverter {
    public static MsgInfo toMsgInfo(DaoLocalMessage localMessage) {
        MsgInfo msgInfo = new MsgInfo();
        msgInfo.id = localMessage.getId();
        msgInfo.createTime = localMessage.createTime;
        msgInfo.icon = localMessage.iconUrl;
        msgInfo.image = localMessage.imageUrl;
        msgInfo.isRead = localMessage.isRead;
        msgInfo.summary = localMessage.summary;
        msgInfo.title = localMessage.title;
        msgInfo.type = localMessage.type;
        msgInfo.url = localMessage.url;
        return msgInfo;
    }
}
