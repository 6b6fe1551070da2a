/*
 * Reacts to group system messages about removed members or a destroyed group by passing the
 * group's server id to GroupChatMessageDaoImpl.deleteByGroupId; failures are logged.
 */
package com.garsadex.pocket.IM.handler;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IM.dao.GroupChatMessageDaoImpl;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.log.AppLogger;

import java.sql.SQLException;
import java.util.List;

/**
 * 成员退出或群解散后，自己在群里的消息已读/未读状态的处理
 */
public class MessageReadMarker {

    private static final String TAG = "MessageReadMarker";

    /**
     * 成员被移出：自己被移出时群里的消息都算已读，不再提醒
     */
    public void handleMembersDeleted(List<Long> memberIds, IMGroupChatMessage message) {
        // Acts only when the removed ids include the current user's server id; a null list does
        // nothing.
        if (memberIds != null && memberIds.contains(ApplicationUtils.getServerId())) {
            markGroupRead(message);
        }
    }

    /**
     * 群解散：群里的消息都算已读
     */
    public void handleGroupDestroyed(List<Long> memberIds, IMGroupChatMessage message) {
        // memberIds is not consulted here.
        markGroupRead(message);
    }

    private void markGroupRead(IMGroupChatMessage message) {
        // A message without a group is ignored.
        if (message == null || message.group == null) {
            return;
        }
        try {
            GroupChatMessageDaoImpl.instance.deleteByGroupId(message.group.serverId);
        } catch (SQLException e) {
            AppLogger.logException(TAG, e);
        }
    }
}
