/*
 * Offers the old chat screen's group-message calls, partly as its own ORMLite queries and partly
 * by delegating to the shared GroupChatMessageDaoImpl. Its own queries handle a missing DAO by
 * returning nothing or doing nothing instead of throwing. Their results pass through
 * decodeReversed, which turns newest-first query results into oldest first.
 */
package com.garsadex.pocket.IM.dao;

import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.database.DaoResolver;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Group chat messages for the old chat screen; built on {@link GroupChatMessageDaoImpl}.
 * Lists come oldest first.
 */
public class GroupMessageDao implements GroupMessageStore {

    public static final GroupMessageDao INSTANCE = new GroupMessageDao();

    private final GroupChatMessageDaoImpl impl = GroupChatMessageDaoImpl.instance;

    @SuppressWarnings("unchecked")
    private Dao<IMGroupChatMessage, Integer> getDao() throws SQLException {
        // May return null, and each caller here checks for that.
        return (Dao<IMGroupChatMessage, Integer>) DaoResolver.daoFor(IMGroupChatMessage.class);
    }

    @Override
    public void markRead(long groupServerId) throws SQLException {
        Dao<IMGroupChatMessage, Integer> dao = getDao();
        if (dao == null) {
            return;
        }
        UpdateBuilder<IMGroupChatMessage, Integer> ub = dao.updateBuilder();
        // Only the is_read column changes. The message cache unread counts are left alone, unlike
        // in impl.deleteByGroupId.
        ub.updateColumnValue("is_read", true);
        Where<IMGroupChatMessage, Integer> where = ub.where();
        where.eq("gid", groupServerId).and().eq("is_read", false);
        DaoUtils.addOwnerClientFilter(where);
        ub.update();
    }

    /** Stores the message with the send status FAILURE. */
    public long updateSendFailed(IMGroupChatMessage message) throws SQLException {
        if (message == null) {
            // Null returns -1 before reaching the impl.
            return -1;
        }
        return impl.markSendFailure(message);
    }

    public int deleteByGroup(long groupServerId) throws SQLException {
        // Deletes every row of the group, deleted or not, for all owners.
        return impl.deleteByToServerId(groupServerId);
    }

    public int deleteById(int id) throws SQLException {
        return impl.deleteMessageById(id);
    }

    public IMGroupChatMessage findById(int id) throws SQLException {
        return impl.findMessageById(id);
    }

    /** The page of limit messages before the newest offset ones. */
    public List<IMGroupChatMessage> queryHistory(long groupServerId, long offset, long limit) throws SQLException {
        QueryBuilder<IMGroupChatMessage, Integer> qb = groupQuery(groupServerId);
        // A null builder means there is no DAO, which is reported as an empty list.
        if (qb == null) {
            return new ArrayList<IMGroupChatMessage>();
        }
        // Example: offset 20 and limit 20 skip the 20 newest messages and return the next 20,
        // oldest first.
        qb.orderBy("order_by", false).orderBy("id", false);
        qb.offset(offset);
        qb.limit(limit);
        return decodeReversed(qb.query());
    }

    /** Messages of the group with a local id above lastId. */
    public List<IMGroupChatMessage> queryNewMessages(long lastId, long groupServerId) throws SQLException {
        Dao<IMGroupChatMessage, Integer> dao = getDao();
        if (dao == null) {
            return new ArrayList<IMGroupChatMessage>();
        }
        QueryBuilder<IMGroupChatMessage, Integer> qb = dao.queryBuilder();
        // Compares local ids rather than order_by and sets no limit, so every newer row is
        // returned.
        Where<IMGroupChatMessage, Integer> where = qb.where();
        where.eq("gid", groupServerId).and().eq("is_delete", IsDelete.NO).and().gt("id", lastId);
        DaoUtils.addOwnerClientFilter(where);
        qb.orderBy("order_by", false).orderBy("id", false);
        return decodeReversed(qb.query());
    }

    /** count messages ordered before msgId (msgId <= 0: the newest ones). */
    public List<IMGroupChatMessage> queryMessages(long groupServerId, long msgId, int count) throws SQLException {
        // Results come from the impl, so they also pass its send-expiry check.
        return impl.queryMessages(groupServerId, msgId, count);
    }

    private QueryBuilder<IMGroupChatMessage, Integer> groupQuery(long groupServerId) throws SQLException {
        Dao<IMGroupChatMessage, Integer> dao = getDao();
        if (dao == null) {
            return null;
        }
        QueryBuilder<IMGroupChatMessage, Integer> qb = dao.queryBuilder();
        Where<IMGroupChatMessage, Integer> where = qb.where();
        where.eq("gid", groupServerId).and().eq("is_delete", IsDelete.NO);
        DaoUtils.addOwnerClientFilter(where);
        return qb;
    }

    /**
     * Fills the same derived fields as the impl's prepare but has no send-expiry check, so a stale
     * sending row keeps its status here. The list is reversed in place.
     */
    private List<IMGroupChatMessage> decodeReversed(List<IMGroupChatMessage> items) {
        if (items == null) {
            return new ArrayList<IMGroupChatMessage>();
        }
        for (IMGroupChatMessage message : items) {
            if (message.group != null) {
                message.groupServerId = message.group.serverId;
            }
            if (message.from != null) {
                message.fromServerId = message.from.serverId;
                message.sender = message.from;
            }
            ChatContentUtils.decode(message);
        }
        Collections.reverse(items);
        return items;
    }
}
