/*
 * Builds a per-group key from the change action and the message's group server id, then passes the
 * changed member ids to the callbacks GroupMemberHolder.helper keeps under that key; a message
 * without a group does nothing.
 */
package com.garsadex.pocket.IM.handler;

import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.common.util.GroupMemberHolder;

import java.util.List;

/**
 * 群成员变化的系统消息到达时，通知正在显示该群成员的界面重新加载
 */
public class GroupMemberUpdater {

    public void markMembersChanged(List<Long> memberIds, IMGroupChatMessage message) {
        if (message == null || message.group == null) {
            return;
        }
        String key = GroupMemberHolder.GroupMemberChangeAction.action + message.group.serverId;
        GroupMemberHolder.helper.notifyCallbacks(key, memberIds);
    }
}
