package com.garsadex.pocket.IM.util;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.pojo.SendStatus;

import java.util.List;

/**
 * 同步下来的消息在保存前补齐本地字段
 */
public class MessageHelper {

    /**
     * 标出自己发出的消息(已读、发送成功)，缺省的删除标记和排序号
     */
    public static void prepareMessages(List<? extends IMBaseChatMessage> messages) {
        if (messages == null) {
            return;
        }
        long me = ApplicationUtils.getServerId();
        for (IMBaseChatMessage message : messages) {
            if (message == null) {
                continue;
            }
            message.fromSelf = message.from != null && message.from.serverId == me;
            if (message.fromSelf) {
                message.isRead = true;
                message.sendStatus = SendStatus.SUCCESS;
            } else if (message.sendStatus == null) {
                message.sendStatus = SendStatus.SUCCESS;
            }
            if (message.isDelete == null) {
                message.isDelete = IsDelete.NO;
            }
            if (message.orderBy == 0) {
                message.orderBy = message.msgServerId;
            }
            message.persisted = true;
        }
    }
}
