package com.garsadex.pocket.IM.activity.discuss;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IM.ChatNavigator.ChatSourceType;
import com.garsadex.pocket.IM.activity.ImListConverter;
import com.garsadex.pocket.IM.activity.ImListVO;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;

import org.json.JSONObject;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * 工作讨论组的列表数据：讨论组类别、消息到列表项的转换和未读数。
 */
public class DiscussHelper {

    private static final String TAG = "DiscussHelper";

    /**
     * 由群的关联信息判断讨论组来自哪里：审批(processId、taskInstId、taskOrigin)、任务(taskid)、
     * 报销(reimTitle)，其余为通知
     */
    public static ChatSourceType resolveGroupType(JSONObject json) {
        if (json == null) {
            return null;
        }
        if (json.has("processId") && json.has("taskInstId") && json.has("taskOrigin")) {
            return ChatSourceType.WORKFLOW;
        }
        if (json.has("taskid")) {
            return ChatSourceType.MISSION;
        }
        if (json.has("reimTitle")) {
            return ChatSourceType.EXPENSES;
        }
        return ChatSourceType.NOTIFICATION;
    }

    /**
     * 每个讨论组一项(最新消息)，新的在前
     */
    public List<ImListVO> convertMessages(List<IMGroupChatMessage> messages) {
        return new DiscussListBuilder().build(messages);
    }

    public ImListVO convertMessage(IMGroupChatMessage message) {
        if (message == null || message.group == null || message.from == null) {
            return null;
        }
        ImListVO vo = new ImListConverter().toListVO(message);
        if (vo != null) {
            vo.msgId = message.msgServerId;
            vo.latestMessageSId = message.msgServerId;
        }
        return vo;
    }

    /**
     * 为列表中属于sids的讨论组填上未读消息数(别人发来、未读、未删除)
     */
    public void fillMessageCounts(Set<Long> sids, List<ImListVO> items) {
        if (sids == null || items == null) {
            return;
        }
        try {
            @SuppressWarnings("unchecked")
            Dao<IMGroupChatMessage, Integer> dao = (Dao<IMGroupChatMessage, Integer>) DaoResolver.daoFor(IMGroupChatMessage.class);
            long me = ApplicationUtils.getServerId();
            for (ImListVO item : items) {
                if (item == null || !sids.contains(item.sid)) {
                    continue;
                }
                Where<IMGroupChatMessage, Integer> where = dao.queryBuilder().where();
                where.eq("gid", item.sid).and().eq("is_read", false).and().eq("is_delete", IsDelete.NO)
                        .and().ne("f_from", me);
                int count = (int) where.countOf();
                item.badgeCount = count;
                item.unreadCount = count;
            }
        } catch (SQLException e) {
            AppLogger.logException(TAG, e);
        }
    }
}
