/*
 * Builds ImListVO rows for the conversation list from group chat messages. The two finders load a
 * message through GroupChatMessageDaoImpl and convert it with EntityConvert. They then set the
 * badge to the DAO's count of unread job-related messages. toListVO instead fills a
 * discussion-group row field by field from a message already in memory, and returns null when the
 * content cannot be filled.
 */
package com.garsadex.pocket.IM.activity;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IM.dao.GroupChatMessageDaoImpl;
import com.garsadex.pocket.IM.pojo.EntityConvert;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.utils.CollectionUtils;

import java.sql.SQLException;

public class ImListConverter {

    public ImListVO findListVOById(long id) throws SQLException {
        final GroupChatMessageDaoImpl dao = new GroupChatMessageDaoImpl();
        // The DAO takes an int id, so the long is cast.
        final IMGroupChatMessage msg = dao.findMessageById((int) id);
        if (msg == null) {
            return null;
        }
        final ImListVO listVO = new EntityConvert().groupMessageToListVO(msg);
        listVO.badgeCount = dao.countUnreadJobRelated();
        return listVO;
    }

    public ImListVO findLatestListVO(long groupId) throws SQLException {
        final GroupChatMessageDaoImpl dao = new GroupChatMessageDaoImpl();
        final IMGroupChatMessage msg = dao.findOnlyMessage();
        // The single stored message is used only when it belongs to the requested group. Otherwise
        // the result is null, as when no message exists.
        if (msg == null || msg.groupServerId != groupId) {
            return null;
        }
        final ImListVO listVO = new EntityConvert().groupMessageToListVO(msg);
        listVO.badgeCount = dao.countUnreadJobRelated();
        return listVO;
    }

    public ImListVO toListVO(IMGroupChatMessage msg) {
        final ImListVO listVO = new ImListVO();
        listVO.imType = ImListVO.ImType.DISCUSSGROUP;
        listVO.sendStatus = msg.sendStatus;
        // The row stands for this one message, so it counts 1 unread while the message is unread.
        listVO.unreadCount = msg.isRead ? 0 : 1;
        listVO.group = msg.group;
        listVO.subtitle = msg.group.name;
        listVO.sid = msg.group.serverId;
        // System messages are pinned to the top.
        if (msg.contentType == IMContentType.SYSTEM) {
            listVO.topped = true;
        }
        listVO.title = msg.from.getName();
        boolean success = new EntityConvert().fillListVOContent(msg, listVO);
        // When EntityConvert cannot fill the content, the row is dropped and null is returned, so
        // callers must check for null.
        if (!success) {
            return null;
        }
        listVO.lastTime = msg.getCreatedTime();
        listVO.time = listVO.lastTime;
        // Someone else's message that mentions the current user's server id, or the id 1, marks
        // the row hidden. The user's own messages never do.
        if (!isFromMyselfMsg(msg)
                && CollectionUtils.isNotEmpty(msg.mentionedIds)
                && (msg.mentionedIds.contains(ApplicationUtils.getServerId())
                || msg.mentionedIds.contains(1L))) {
            listVO.hidden = true;
        }
        return listVO;
    }

    // 是否是自己发出的消息
    private boolean isFromMyselfMsg(IMGroupChatMessage msg) {
        boolean from = false;
        // The server id is checked first, and 0 or below counts as unknown. Then the sender
        // contact is compared with the current contact.
        if (msg.fromServerId > 0 && msg.fromServerId == ApplicationUtils.getServerId()) {
            from = true;
        } else if (msg.from != null && msg.from.equals(ApplicationUtils.getCurrentContact())) {
            from = true;
        }
        return from;
    }

}
