/*
 * Saves a batch of group chat messages inside one ORMLite batch task, then moves each touched
 * group's sync position forward. processBatch wraps persist in callBatchTasks and turns any
 * exception into a logged false. persist inserts the messages in order and tracks the newest
 * message of each group by orderBy. Sync statuses are written only after every insert has
 * succeeded.
 */
package com.garsadex.pocket.IM.handler;

import com.j256.ormlite.dao.Dao;
import com.garsadex.pocket.IM.dao.GroupChatMessageDaoImpl;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.common.pojo.SyncTableStatus;
import com.garsadex.pocket.common.service.BatchTaskOptimize;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.sync.service.SyncTableService;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 批量保存群聊消息(同步、漫游拉取到的)，并更新所在群的会话缓存
 */
public class ImMessageSaver extends BatchTaskOptimize<IMGroupChatMessage> {

    private static final String TAG = "ImMessageSaver";

    @Override
    public boolean processBatch(final List<IMGroupChatMessage> messages) {
        try {
            @SuppressWarnings("unchecked")
            Dao<IMGroupChatMessage, Integer> dao = (Dao<IMGroupChatMessage, Integer>) DaoResolver.daoFor(IMGroupChatMessage.class);
            return dao.callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return persist(messages);
                }
            });
        } catch (Exception e) {
            AppLogger.error("exception", e);
            return false;
        }
    }

    private boolean persist(List<IMGroupChatMessage> messages) throws SQLException {
        GroupChatMessageDaoImpl dao = GroupChatMessageDaoImpl.instance;
        Map<Long, IMGroupChatMessage> latest = new HashMap<Long, IMGroupChatMessage>();
        for (IMGroupChatMessage message : messages) {
            if (message == null) {
                continue;
            }
            // A non-positive insert result stops the batch here: the remaining messages are not
            // inserted and no sync status is written.
            if (dao.insertMessage(message) <= 0) {
                return false;
            }
            if (message.group != null) {
                IMGroupChatMessage old = latest.get(message.group.serverId);
                // The newest message of each group is chosen by orderBy: for group 7 with messages
                // at orderBy 10 and then 12, the map ends up holding the orderBy 12 message.
                if (old == null || message.orderBy > old.orderBy) {
                    latest.put(message.group.serverId, message);
                }
            }
        }
        // 每个群的同步位置记为它最新的一条消息(漫游来的较旧的一页不改它)；会话由dao随每条消息更新
        SyncTableService statuses = new SyncTableService();
        for (IMGroupChatMessage message : latest.values()) {
            SyncTableStatus status = statuses.getGroupChatStatus(message.group.serverId);
            // The position only moves forward: a stored column1 of 510 with a newest msgServerId
            // of 520 becomes 520, while a stored 530 is kept.
            if (status == null || status.column1 < message.msgServerId) {
                statuses.saveGroupChatStatus(message.group.serverId, message.msgServerId);
            }
        }
        return true;
    }
}
