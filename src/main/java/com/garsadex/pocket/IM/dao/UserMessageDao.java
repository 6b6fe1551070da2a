/*
 * Serves the old chat screen's one-to-one messages by mixing delegation to IMUserMessageDaoImpl
 * with its own ORMLite queries. A missing DAO makes markRead a no-op and makes queryMessages
 * return an empty list. Content is decoded here for findById and queryMessages, and queryMessages
 * returns its page oldest first.
 */
package com.garsadex.pocket.IM.dao;

import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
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
 * One-to-one chat messages for the old chat screen; built on {@link IMUserMessageDaoImpl}.
 * Lists come oldest first.
 */
public class UserMessageDao implements UserMessageStore {

    public static final UserMessageDao INSTANCE = new UserMessageDao();

    private final IMUserMessageDaoImpl impl = IMUserMessageDaoImpl.INSTANCE;

    @SuppressWarnings("unchecked")
    private Dao<IMUserChatMessage, Integer> getDao() throws SQLException {
        return (Dao<IMUserChatMessage, Integer>) DaoResolver.daoFor(IMUserChatMessage.class);
    }

    @Override
    public void markRead(long contactServerId) throws SQLException {
        Dao<IMUserChatMessage, Integer> dao = getDao();
        if (dao == null) {
            return;
        }
        UpdateBuilder<IMUserChatMessage, Integer> ub = dao.updateBuilder();
        ub.updateColumnValue("is_read", true);
        // Only messages received from the contact match. Messages sent to them keep their read
        // flag.
        Where<IMUserChatMessage, Integer> where = ub.where();
        where.eq("f_from", contactServerId).and().eq("is_read", false);
        DaoUtils.addOwnerClientFilter(where);
        ub.update();
    }

    /** Stores the message with the send status FAILURE. */
    public long updateSendFailed(IMUserChatMessage message) throws SQLException {
        if (message == null) {
            // Null returns -1 before reaching the impl.
            return -1;
        }
        return impl.insertFailed(message);
    }

    public int deleteById(int id) throws SQLException {
        return impl.deleteById(id);
    }

    public IMUserChatMessage findById(int id) throws SQLException {
        // The content blob is decoded here after the lookup. A null result is returned as is.
        IMUserChatMessage message = impl.queryByIdFiltered(id);
        if (message != null) {
            ChatContentUtils.decode(message);
        }
        return message;
    }

    /** The page of limit messages before the newest offset ones. */
    public List<IMUserChatMessage> queryHistory(long contactServerId, long offset, long limit) throws SQLException {
        return impl.queryMessagesBefore(contactServerId, offset, limit);
    }

    /** Messages of the chat with a local id above lastId. */
    public List<IMUserChatMessage> queryNewMessages(long lastId, long contactServerId) throws SQLException {
        // lastId is narrowed to int, so a value beyond the int range wraps.
        return impl.queryMessagesAfterId((int) lastId, contactServerId);
    }

    /** count messages ordered before msgId (msgId <= 0: the newest ones). */
    public List<IMUserChatMessage> queryMessages(long contactServerId, long msgId, int count) throws SQLException {
        Dao<IMUserChatMessage, Integer> dao = getDao();
        // A contact id of zero or less returns an empty list without querying.
        if (dao == null || contactServerId <= 0) {
            return new ArrayList<IMUserChatMessage>();
        }
        QueryBuilder<IMUserChatMessage, Integer> qb = dao.queryBuilder();
        // The or clause matches both directions of the chat, messages from the contact and
        // messages to them. It is then ANDed with the deleted filter.
        Where<IMUserChatMessage, Integer> where = qb.where();
        where.or(where.eq("f_from", contactServerId), where.eq("f_to", contactServerId));
        where.and().eq("is_delete", IsDelete.NO);
        // Example: with order_by 1 to 10, msgId 8 and count 3, the query reads 7, 6, 5 and the
        // method returns 5, 6, 7.
        if (msgId > 0) {
            where.and().lt("order_by", msgId);
        }
        DaoUtils.addOwnerClientFilter(where);
        qb.orderBy("order_by", false).orderBy("id", false);
        // A count of zero or less sets no limit.
        if (count > 0) {
            qb.limit((long) count);
        }
        List<IMUserChatMessage> items = qb.query();
        if (items == null) {
            return new ArrayList<IMUserChatMessage>();
        }
        for (IMUserChatMessage message : items) {
            ChatContentUtils.decode(message);
        }
        // Reversed in place after decoding, which turns the newest-first page into oldest first.
        Collections.reverse(items);
        return items;
    }
}
