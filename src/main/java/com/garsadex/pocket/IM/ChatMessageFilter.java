/*
 * Decides from an IMGroupChatMessage's delete flag, content type and system event type whether it
 * should be shown or counted; both checks reject deleted messages first and accept every
 * non-system message.
 */
package com.garsadex.pocket.IM;

import com.garsadex.pocket.IM.pojo.ChatEventType;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.common.pojo.IsDelete;

/**
 * 用于对 IMGroupChatMessage 进行处理
 */
public class ChatMessageFilter {

    /**
     * 判断消息是否可以作为气泡显示
     */
    public static boolean isDisplayable(final IMGroupChatMessage groupChatMessagePojo) {
        // Deleted messages are never shown, whatever their type.
        if (groupChatMessagePojo.isDelete == IsDelete.YES) {
            return false;
        }

        // 过滤后消息显示类型
        boolean isDisplay = true;

        // For system messages only the five listed event types stay visible; any other system
        // event, group creation included, is hidden, while non-system messages keep isDisplay
        // true.
        if (groupChatMessagePojo.contentType == IMContentType.SYSTEM) {
            final ChatEventType type = groupChatMessagePojo.systemMessageType;
            // 系统消息只展示以下几种类型
            isDisplay = (groupChatMessagePojo.contentType != IMContentType.SYSTEM)
                || (groupChatMessagePojo.contentType == IMContentType.SYSTEM && (type == ChatEventType.OTHER_PUSH_I_FROM_TEAM
                    || type == ChatEventType.OTHER_PUSH_I_FROM_IM_GROUP || type == ChatEventType.I_DESTORY_TEAM
                    || type == ChatEventType.OTHER_DESTORY_TEAM || type == ChatEventType.OTHER_TRANSFER_MANAGER_TO_I));
        }

        return isDisplay;
    }

    /**
     * 未删除的非系统消息，或创建多人群的系统消息，返回 true
     */
    public static boolean isGroupCreateNotice(final IMGroupChatMessage groupChatMessagePojo) {
        if (groupChatMessagePojo.isDelete == IsDelete.YES) {
            return false;
        }
        // Unlike isDisplayable, the only system event accepted here is
        // I_CREATE_IM_GROUP_MULTI_MEMBER.
        return groupChatMessagePojo.contentType != IMContentType.SYSTEM
                || (groupChatMessagePojo.contentType == IMContentType.SYSTEM
                && groupChatMessagePojo.systemMessageType == ChatEventType.I_CREATE_IM_GROUP_MULTI_MEMBER);
    }
}
