/*
 * Stores group chat messages with ORMLite and feeds the send flow. Reads go through prepare, which
 * fills groupServerId, fromServerId and sender from the joined objects, downgrades expired sends
 * and decodes the content blob. The upsert path goes through beforeSave, which encodes contents
 * and stamps the owner, client and persisted fields. Most queries add the owner/client filter and
 * skip soft-deleted rows. Sending starts with saveSendingMessage, then one of the two callback
 * classes returns to insertMessage through markSent or markSendFailure.
 */
package com.garsadex.pocket.IM.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.IM.activity.ImListVO.ImType;
import com.garsadex.pocket.IM.handler.MessageCacheService;
import com.garsadex.pocket.IM.model.ImPostGroupMsgReq;
import com.garsadex.pocket.IM.model.ImPostGroupMsgResult;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.vo.IdVersionVo;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.ModelUtil;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 群聊消息(t_group_chat_message)的本地存储
 */
public class GroupChatMessageDaoImpl implements IMGroupChatMessageDao {

    private static final String TAG = "GroupChatMessageDaoImpl";

    /**
     * This is the shared instance that GroupMessageDao also uses, so the synchronized writers lock
     * on this one object.
     */
    public static final GroupChatMessageDaoImpl instance = new GroupChatMessageDaoImpl();

    @SuppressWarnings("unchecked")
    private Dao<IMGroupChatMessage, Integer> getDao() throws SQLException {
        Dao<IMGroupChatMessage, Integer> dao = (Dao<IMGroupChatMessage, Integer>) DaoResolver.daoFor(IMGroupChatMessage.class);
        // A missing DAO becomes a SQLException, so every caller fails through the same checked
        // path instead of a null dereference.
        if (dao == null) {
            throw new SQLException("no dao for IMGroupChatMessage");
        }
        return dao;
    }

    /**
     * 读出后还原内容、群组id，并把超时仍在发送中的消息显示为失败
     */
    private List<IMGroupChatMessage> prepare(List<IMGroupChatMessage> items) {
        if (items == null) {
            // A null query result becomes an empty list. Otherwise the same list is returned,
            // modified in place.
            return new ArrayList<IMGroupChatMessage>();
        }
        for (IMGroupChatMessage m : items) {
            prepare(m);
        }
        return items;
    }

    private IMGroupChatMessage prepare(IMGroupChatMessage m) {
        if (m != null) {
            if (m.group != null) {
                m.groupServerId = m.group.serverId;
            }
            if (m.from != null) {
                m.fromServerId = m.from.serverId;
                m.sender = m.from;
            }
            // This runs before decode and changes the status only in memory. The row keeps its
            // stored status until it is saved again.
            if (DaoUtils.isSendExpired(m.sendStatus, m.createdTime)) {
                m.sendStatus = SendStatus.FAILURE;
            }
            ChatContentUtils.decode(m);
        }
        return m;
    }

    /**
     * Encodes first so the blob is current, and builds a group from groupServerId so the group
     * reference is stored even when only the id was known. ownId is overwritten only with a
     * positive server id, while clientId and persisted are always set.
     */
    private void beforeSave(IMGroupChatMessage m) {
        ChatContentUtils.encode(m);
        if (m.group == null && m.groupServerId > 0) {
            Group g = new Group();
            g.serverId = m.groupServerId;
            m.group = g;
        }
        if (m.isDelete == null) {
            m.isDelete = IsDelete.NO;
        }
        long oid = ApplicationUtils.getServerId();
        if (oid > 0) {
            m.ownId = oid;
        }
        m.clientId = ApplicationUtils.getDid();
        m.persisted = true;
    }

    /**
     * Base query for one group's non-deleted messages of the current owner and client. Callers add
     * the ordering.
     */
    private QueryBuilder<IMGroupChatMessage, Integer> groupQuery(long groupId) throws SQLException {
        QueryBuilder<IMGroupChatMessage, Integer> qb = getDao().queryBuilder();
        Where<IMGroupChatMessage, Integer> where = qb.where();
        where.eq("gid", groupId).and().eq("is_delete", IsDelete.NO);
        DaoUtils.addOwnerClientFilter(where);
        return qb;
    }

    /**
     * 某群order_by在start之前(start<=0为最新)的limit条消息，按时间正序
     */
    @Override
    public List<IMGroupChatMessage> queryMessages(long groupId, long start, long limit) throws SQLException {
        QueryBuilder<IMGroupChatMessage, Integer> qb = getDao().queryBuilder();
        Where<IMGroupChatMessage, Integer> where = qb.where();
        where.eq("gid", groupId).and().eq("is_delete", IsDelete.NO);
        // Example: with order_by 1 to 10, start 8 and limit 3, the query reads 7, 6, 5 and the
        // reverse returns 5, 6, 7.
        if (start > 0) {
            where.and().lt("order_by", start);
        }
        DaoUtils.addOwnerClientFilter(where);
        // The id breaks ties between equal order_by values, so paging stays stable.
        qb.orderBy("order_by", false).orderBy("id", false);
        if (limit > 0) {
            qb.limit(limit);
        }
        List<IMGroupChatMessage> items = prepare(qb.query());
        // The query runs newest first so the limit keeps the newest rows. The reverse then gives
        // oldest first.
        Collections.reverse(items);
        return items;
    }

    @Override
    public long countMessages() throws SQLException {
        // Counts every row of the table, including soft-deleted ones and those of other owners.
        return getDao().countOf();
    }

    /**
     * 某群order_by不大于cutId的消息中，倒数第pos条的order_by；没有时为0
     */
    @Override
    public long findLatestId(long cutId, long groupId, int pos) throws SQLException {
        QueryBuilder<IMGroupChatMessage, Integer> qb = getDao().queryBuilder();
        Where<IMGroupChatMessage, Integer> where = qb.where();
        where.eq("gid", groupId).and().eq("is_delete", IsDelete.NO).and().le("order_by", cutId);
        DaoUtils.addOwnerClientFilter(where);
        qb.orderBy("order_by", false);
        // pos counts from 0, and a negative pos is clamped to 0. Example: with cutId 100 and
        // order_by values 100, 98, 95, pos 1 returns 98, and pos 3 finds no row and returns 0.
        qb.offset((long) Math.max(pos, 0)).limit(1L);
        IMGroupChatMessage m = qb.queryForFirst();
        return m == null ? 0 : m.orderBy;
    }

    @Override
    public int deleteRange(long groupId, long start, int end) throws SQLException {
        DeleteBuilder<IMGroupChatMessage, Integer> db = getDao().deleteBuilder();
        // between is inclusive at both ends. Only group and order_by are matched, so soft-deleted
        // rows and rows of other owners in that range are removed too.
        db.where().eq("gid", groupId).and().between("order_by", start, (long) end);
        return db.delete();
    }

    public int deleteByToServerId(long groupId) throws SQLException {
        DeleteBuilder<IMGroupChatMessage, Integer> db = getDao().deleteBuilder();
        // Removes every row of the group, whatever its deleted flag or owner.
        db.where().eq("gid", groupId);
        return db.delete();
    }

    /**
     * 删除这些群的全部消息
     */
    @Override
    public int deleteByIds(Iterable<Long> groupIds) throws SQLException {
        List<Long> ids = new ArrayList<Long>();
        // Null ids are skipped. If none remain, the method returns 0 without querying.
        for (Long id : groupIds) {
            if (id != null) {
                ids.add(id);
            }
        }
        if (ids.isEmpty()) {
            return 0;
        }
        DeleteBuilder<IMGroupChatMessage, Integer> db = getDao().deleteBuilder();
        db.where().in("gid", ids);
        return db.delete();
    }

    /**
     * 保存消息：已有同一服务器id或本地id的消息时更新(保留删除标记)，否则新增。返回本地id
     */
    @Override
    public synchronized int insertMessage(IMGroupChatMessage message) throws SQLException {
        // Returns -1 for null without touching the database.
        if (message == null) {
            return -1;
        }
        IMGroupChatMessage old = null;
        // An existing row is looked up in this order: same server id within the same group, then
        // the same sendToServerId, then the same local id. The first hit wins.
        if (message.msgServerId > 0) {
            // a group numbers its own messages: the id is the group's
            old = ownFirst(getDao().queryBuilder().where().eq("msg_server_id", message.msgServerId)
                    .and().eq("gid", message.group != null ? message.group.serverId : message.groupServerId));
        }
        if (old == null && message.sendToServerId > 0) {
            old = ownFirst(getDao().queryBuilder().where().eq("send_to_server_id", message.sendToServerId));
        }
        if (old == null && message.id > 0) {
            old = getDao().queryForId(message.id);
        }
        // beforeSave runs for both update and create, so both paths store the encoded blob and the
        // owner fields.
        beforeSave(message);
        if (old != null) {
            // Taking the old id makes update overwrite that row. The stored deleted mark survives,
            // replacing the NO that beforeSave may have set, unless restoreDelete asks to clear
            // it.
            message.id = old.id;
            message.isDelete = message.restoreDelete ? IsDelete.NO : old.isDelete;
            getDao().update(message);
        } else {
            getDao().create(message);
        }
        // Deleted messages and ones without a sender object are not written to the message cache.
        if (message.isDelete == IsDelete.NO && message.from != null) {
            // 缓存数据(同私聊消息)
            new MessageCacheService().saveGroupMessage(message);
        }
        // The id after the save: the old row's id on update, otherwise the value left by create.
        return message.id;
    }

    /** 当前账号(本机)的第一条符合条件的消息：多账号共用一个库 */
    private IMGroupChatMessage ownFirst(Where<IMGroupChatMessage, Integer> where) throws SQLException {
        DaoUtils.addOwnerClientFilter(where);
        return where.queryForFirst();
    }

    /**
     * 新增一条消息(转存时使用，不查重)
     */
    public synchronized int insertMessage2(IMGroupChatMessage message) throws SQLException {
        // Unlike insertMessage, this never updates the message cache.
        beforeSave(message);
        // Resetting the id to 0 makes create add a new row rather than reuse the copied message's
        // id.
        message.id = 0;
        getDao().create(message);
        return message.id;
    }

    @Override
    public List<IMGroupChatMessage> listAll() throws SQLException {
        QueryBuilder<IMGroupChatMessage, Integer> qb = getDao().queryBuilder();
        Where<IMGroupChatMessage, Integer> where = qb.where();
        where.eq("is_delete", IsDelete.NO);
        DaoUtils.addOwnerClientFilter(where);
        // Newest first, across all groups.
        qb.orderBy("order_by", false);
        return prepare(qb.query());
    }

    /**
     * 全局搜索：文字内容包含关键字的群聊文字消息，新的在前，最多limit条
     *
     * @param offset 跳过的条数
     */
    public List<IMGroupChatMessage> searchTextMessages(String keyword, long offset, int limit) throws SQLException {
        QueryBuilder<IMGroupChatMessage, Integer> qb = getDao().queryBuilder();
        // The keyword is bound through a SelectArg, but any % or _ inside it still acts as a LIKE
        // wildcard.
        Where<IMGroupChatMessage, Integer> where = qb.where();
        where.eq("is_delete", IsDelete.NO).and().eq("content_type", IMContentType.TXT)
                .and().like("txt_content", new com.j256.ormlite.stmt.SelectArg("%" + keyword + "%"));
        DaoUtils.addOwnerClientFilter(where);
        qb.orderBy("created_time", false);
        // An offset of zero or less and a limit of zero or less each mean no bound.
        if (offset > 0) {
            qb.offset(offset);
        }
        if (limit > 0) {
            qb.limit((long) limit);
        }
        return prepare(qb.query());
    }

    public int deleteMessageById(int id) throws SQLException {
        // Hard delete by local id, without the owner filter.
        return getDao().deleteById(id);
    }

    public int deleteAllMessages() throws SQLException {
        // Empties the whole table for every owner.
        return getDao().deleteBuilder().delete();
    }

    public IMGroupChatMessage findMessageById(int id) throws SQLException {
        // prepare passes null through, so a missing id returns null.
        return prepare(getDao().queryForId(id));
    }

    /**
     * 最新的一条群消息
     */
    public IMGroupChatMessage findOnlyMessage() throws SQLException {
        QueryBuilder<IMGroupChatMessage, Integer> qb = getDao().queryBuilder();
        Where<IMGroupChatMessage, Integer> where = qb.where();
        where.eq("is_delete", IsDelete.NO);
        DaoUtils.addOwnerClientFilter(where);
        qb.orderBy("order_by", false);
        return prepare(qb.queryForFirst());
    }

    /**
     * 群内最大的order_by，没有消息时为0
     */
    public Long getMaxOrderBy(long groupId) throws SQLException {
        QueryBuilder<IMGroupChatMessage, Integer> qb = getDao().queryBuilder();
        Where<IMGroupChatMessage, Integer> where = qb.where();
        where.eq("gid", groupId);
        DaoUtils.addOwnerClientFilter(where);
        // Only order_by is selected, so the returned row is partial. Deleted rows count here too.
        qb.selectColumns("order_by");
        qb.orderBy("order_by", false);
        IMGroupChatMessage m = ModelUtil.queryFirst(qb);
        // Example: order_by values 3, 7, 5 give 7, and an empty group gives 0.
        return m == null ? 0L : m.orderBy;
    }

    public List<IMGroupChatMessage> findByMsgServerIds(List<Long> msgServerIds, Long groupId) throws SQLException {
        // A null or empty id list returns an empty list without querying.
        if (msgServerIds == null || msgServerIds.isEmpty()) {
            return new ArrayList<IMGroupChatMessage>();
        }
        Where<IMGroupChatMessage, Integer> where = getDao().queryBuilder().where();
        where.in("msg_server_id", msgServerIds);
        // A null groupId matches the ids in any group. The owner filter is not applied here.
        if (groupId != null) {
            where.and().eq("gid", groupId);
        }
        return prepare(where.query());
    }

    /**
     * 把某群的消息全部标为已读，群的会话未读数清零(同私聊的 deleteByUserId)
     */
    @Override
    public int deleteByGroupId(long groupId) throws SQLException {
        // Only rows still unread are updated, so the returned count is the number newly marked. No
        // owner filter is added.
        UpdateBuilder<IMGroupChatMessage, Integer> ub = getDao().updateBuilder();
        ub.updateColumnValue("is_read", true);
        ub.where().eq("gid", groupId).and().eq("is_read", false);
        int ret = ub.update();
        // The cache unread count is reset under each of five conversation types, so the count is
        // cleared under whichever type the group is cached as. A new MessageCacheDaoImpl is
        // created for each call.
        for (ImType type : new ImType[]{ImType.GROUP, ImType.PRIVATE_TEAM, ImType.PUBLIC_TEAM, ImType.IM_GROUP, ImType.DISCUSSGROUP}) {
            new MessageCacheDaoImpl().updateUnReadCount(groupId, type, 0);
        }
        return ret;
    }

    /**
     * 工作相关群(任务讨论等)中别人发来的未读消息数
     */
    public int countUnreadJobRelated() throws SQLException {
        @SuppressWarnings("unchecked")
        Dao<Group, Integer> groupDao = (Dao<Group, Integer>) DaoResolver.daoFor(Group.class);
        QueryBuilder<Group, Integer> gq = groupDao.queryBuilder();
        // This subquery selects the server ids of job-related groups. The gid IN clause below
        // limits messages to those groups.
        gq.selectColumns("server_id");
        gq.where().eq("created_property", GroupType.JOB_RELATED);
        QueryBuilder<IMGroupChatMessage, Integer> qb = getDao().queryBuilder();
        // Messages whose sender is the current account are excluded.
        Where<IMGroupChatMessage, Integer> where = qb.where();
        where.in("gid", gq).and().eq("is_read", false).and().eq("is_delete", IsDelete.NO)
                .and().ne("f_from", ApplicationUtils.getServerId());
        DaoUtils.addOwnerClientFilter(where);
        // countOf returns a long, which is narrowed to int here.
        return (int) qb.countOf();
    }

    /**
     * 各群的消息数：targetId为群id，version为消息数
     */
    public List<IdVersionVo> countMessagesPerGroup() throws SQLException {
        List<IdVersionVo> ret = new ArrayList<IdVersionVo>();
        // Raw SQL over the whole table, so the counts include soft-deleted rows and all owners.
        GenericRawResults<String[]> rows = getDao().queryRaw(
                "SELECT `gid`, COUNT(*) FROM `t_group_chat_message` GROUP BY `gid`");
        try {
            for (String[] row : rows) {
                // Rows with a null gid are skipped. Values come back as strings and are parsed, so
                // a non-numeric value throws.
                if (row[0] == null) {
                    continue;
                }
                IdVersionVo vo = new IdVersionVo();
                vo.targetId = Long.parseLong(row[0]);
                vo.version = Integer.parseInt(row[1]);
                ret.add(vo);
            }
        } finally {
            // The results are closed even when parsing throws. A failure while closing is logged
            // and not rethrown.
            try {
                rows.close();
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }
        return ret;
    }

    /**
     * 某群从新到旧第offset条消息
     */
    public IMGroupChatMessage findMessageAtOffset(Long groupId, long offset) throws SQLException {
        QueryBuilder<IMGroupChatMessage, Integer> qb = getDao().queryBuilder();
        qb.where().eq("gid", groupId);
        // Sorted by server id rather than order_by, so offset 0 is the highest server id. There is
        // no deleted or owner filter.
        qb.orderBy("msg_server_id", false);
        qb.offset(offset).limit(1L);
        return prepare(qb.queryForFirst());
    }

    /**
     * 删除某群服务器id小于msgServerId的消息
     */
    public int deleteOlderMessages(long msgServerId, long groupId) throws SQLException {
        DeleteBuilder<IMGroupChatMessage, Integer> db = getDao().deleteBuilder();
        // The bound is strict, so the message with msgServerId itself stays.
        db.where().eq("gid", groupId).and().lt("msg_server_id", msgServerId);
        return db.delete();
    }

    /**
     * 删除某群服务器id不大于msgServerId的消息，返回剩下的消息
     */
    public List<IMGroupChatMessage> deleteMessagesUpTo(long groupId, long msgServerId) throws SQLException {
        DeleteBuilder<IMGroupChatMessage, Integer> db = getDao().deleteBuilder();
        // The bound is inclusive, unlike deleteOlderMessages. The returned list uses groupQuery,
        // so it holds only this owner's non-deleted rows, lowest order_by first.
        db.where().eq("gid", groupId).and().le("msg_server_id", msgServerId);
        db.delete();
        return prepare(groupQuery(groupId).orderBy("order_by", true).query());
    }

    /**
     * 浏览图片：某群order_by在offset之后的图片消息
     */
    public List<IMGroupChatMessage> queryAfter(long groupId, long offset, int limit, boolean inclusive) throws SQLException {
        QueryBuilder<IMGroupChatMessage, Integer> qb = getDao().queryBuilder();
        Where<IMGroupChatMessage, Integer> where = qb.where();
        where.eq("gid", groupId).and().eq("is_delete", IsDelete.NO)
                .and().eq("content_type", IMContentType.PICTURE).and();
        // The trailing and() above is completed by the ge or gt chosen here.
        if (inclusive) {
            where.ge("order_by", offset);
        } else {
            where.gt("order_by", offset);
        }
        DaoUtils.addOwnerClientFilter(where);
        qb.orderBy("order_by", true);
        // A negative limit means no bound, and a limit of 0 is passed on as is.
        if (limit >= 0) {
            qb.limit((long) limit);
        }
        return prepare(qb.query());
    }

    /**
     * 浏览图片：某群order_by在offset之前的图片消息，按时间正序
     */
    public List<IMGroupChatMessage> queryBefore(long groupId, long offset, int limit, boolean inclusive) throws SQLException {
        QueryBuilder<IMGroupChatMessage, Integer> qb = getDao().queryBuilder();
        Where<IMGroupChatMessage, Integer> where = qb.where();
        where.eq("gid", groupId).and().eq("is_delete", IsDelete.NO)
                .and().eq("content_type", IMContentType.PICTURE).and();
        if (inclusive) {
            where.le("order_by", offset);
        } else {
            where.lt("order_by", offset);
        }
        DaoUtils.addOwnerClientFilter(where);
        // Sorted newest first so the limit keeps the pictures nearest to offset. Example: with
        // pictures at 10, 20, 30, 40, offset 30 and limit 2, the exclusive query reads 20, 10 and
        // returns 10, 20, while the inclusive one reads 30, 20 and returns 20, 30.
        qb.orderBy("order_by", false);
        if (limit >= 0) {
            qb.limit((long) limit);
        }
        List<IMGroupChatMessage> items = prepare(qb.query());
        Collections.reverse(items);
        return items;
    }

    /**
     * 重新读出这些消息的最新状态(发送结果)
     */
    public void fillGroups(List<Integer> ids) throws SQLException {
        // Null or empty ids return before any query.
        if (ids == null || ids.isEmpty()) {
            return;
        }
        prepare(getDao().queryBuilder().where().in("id", ids).query());
    }

    /**
     * 发送前以发送中状态保存，并记下本地id
     */
    public void saveSendingMessage(ImPostGroupMsgReq request) {
        // The status is set before insertMessage, so the row is first stored as sending.
        request.msg.sendStatus = SendStatus.SENDING;
        try {
            // On SQLException the error is only logged, and the message id is left as it was.
            request.msg.setId(insertMessage(request.msg));
        } catch (SQLException e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * 标记发送失败，返回本地id
     */
    public long markSendFailure(IMGroupChatMessage message) throws SQLException {
        message.sendStatus = SendStatus.FAILURE;
        return insertMessage(message);
    }

    /**
     * order_by takes the server id, which places the sent message among the others by that id. The
     * insertMessage call then finds the existing row through one of its lookups and updates it.
     */
    private void markSent(IMGroupChatMessage message, long msgServerId) throws SQLException {
        message.sendStatus = SendStatus.SUCCESS;
        message.msgServerId = msgServerId;
        message.orderBy = msgServerId;
        insertMessage(message);
    }

    /**
     * 发送结果回调：成功时更新消息的服务器id和状态，失败时标记发送失败，再转给调用者
     */
    public class SendRollbackCallback implements Callback {

        /**
         * task must be set before deliver is called. Its msg is the message that gets updated.
         */
        public ImPostGroupMsgReq task;

        public Callback callback;

        @Override
        public <T> void deliver(CallbackInfo<T> info) {
            try {
                // Null info, an error flag or unexpected data all count as failure.
                if (info == null || info.error || !(info.data instanceof ImPostGroupMsgResult)) {
                    markSendFailure(task.msg);
                } else {
                    markSent(task.msg, ((ImPostGroupMsgResult) info.data).msgId);
                }
            } catch (SQLException e) {
                AppLogger.logException(TAG, e);
            }
            // The caller's callback receives the original info even after a logged SQLException.
            if (callback != null) {
                callback.deliver(info);
            }
        }
    }

    /**
     * 在线发送的回调：只在成功时保存消息，再转给调用者
     */
    public class SendCallback implements Callback {

        public ImPostGroupMsgReq task;

        public Callback callback;

        @Override
        public <T> void deliver(CallbackInfo<T> info) {
            // On failure nothing stored changes, and the row keeps its earlier status.
            if (info != null && !info.error && info.data instanceof ImPostGroupMsgResult) {
                try {
                    markSent(task.msg, ((ImPostGroupMsgResult) info.data).msgId);
                } catch (SQLException e) {
                    AppLogger.logException(TAG, e);
                }
            }
            if (callback != null) {
                callback.deliver(info);
            }
        }
    }
}
