/*
 * Stores and reads notification rows through ORMLite, scoped to the current owner and client.
 * Reads filter on the delete flag and owner, page by descending mid or server_id through
 * applyPageOrder, then unpack the serialized list columns with NotifyDaoUtils. Single lookups and
 * the in-range and own lists also fill reply counts through NotifyReplyDispatcher and
 * replyCallback. Writes pack the lists into bytes first. The batch methods run many single-row
 * saves, deletes or count updates inside one callBatchTasks call. The save, insert, remove and
 * whole-row update methods are synchronized on the object.
 */
package com.garsadex.pocket.notify.dao;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ModelUtil;
import com.garsadex.pocket.common.dao.BaseDao2;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.common.service.BatchTaskOptimize;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notify.pojo.BatchCountItem;
import com.garsadex.pocket.notify.pojo.Notification;
import com.garsadex.pocket.notify.reply.NotifyReplyDispatcher;
import com.garsadex.pocket.reply.data.ReplyCallbacks;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.utils.CollectionUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 公告 dao 实现类。
 */
public class NotificationDaoImpl extends BaseDao2 implements NotificationDao {
    /**
     * Shared instance. The synchronized methods lock on this object, so their calls through it run
     * one at a time.
     */
    public static NotificationDaoImpl instance = new NotificationDaoImpl();
    private static final String TAG = NotificationDaoImpl.class.getSimpleName();

    /**
     * Lets the reply dispatcher read a notification's sid and write its text and like counts back
     * onto the same object.
     */
    private ReplyCallbacks.ReplyCallback<Notification> replyCallback = new ReplyCallbacks.ReplyCallback<Notification>() {
        @Override
        public long getSid(Notification item) {
            return item.getSid();
        }

        @Override
        public void setTxtCount(Notification item, int count) {
            item.setTxtCount(count);

        }

        @Override
        public void setLikeCount(Notification item, int count) {
            item.setLikeCount(count);

        }
    };


    /**
     * BaseDao2 hooks that take untyped arguments; each casts to Notification and hands off to the
     * typed method, so any other argument type fails with ClassCastException.
     */
    @Override
    public long insert(Dao dao, Object obj) throws SQLException {
        return insertNotification(dao, (Notification) obj);
    }

    @Override
    public long saveObjectWithId(Object obj, int localId) throws SQLException {
        Notification notification = (Notification) obj;
        return saveWithId(notification, localId);
    }

    @Override
    public long save(Object obj, long serverId) throws SQLException {
        Notification t = (Notification) obj;
        return saveWithServerId(t, serverId);
    }
    /**
     * t2 is the stored row; updateNotification copies its local id, and its mid when needed, onto
     * t1.
     */
    @Override
    public long update(Dao dao, Object t1, Object t2) throws SQLException {
        return updateNotification(dao, (Notification) t1, (Notification) t2);
    }

    public synchronized long saveWithId(Notification t, int localId) throws SQLException {
        return super.saveObjectWithId(t, localId);
    }

    /**
     * Upserts by server id through BaseDao2.save. The synchronized batchSave calls this on the
     * same thread, and the lock is reentrant, so that nested call does not block.
     */
    public synchronized long saveWithServerId(Notification t, long serverId) throws SQLException {
        AppLogger.info("[NotificationDaoImpl.insertOrUpdate] get a synchronized lock ");
        return super.save(t, serverId);
    }

    /**
     * Appends a keyset page to a query whose where already holds a clause, since each and() joins
     * onto the previous one. The key is server_id, or mid when useMid is true. A positive
     * lastIdOrMessageTime keeps keys strictly between 1 and that value, and a positive count caps
     * the rows. Example: 500 and 20 with useMid give the 20 highest mid values in 2..499.
     */
    public static void applyPageOrder(long lastIdOrMessageTime, int count, Where<Notification, Integer> where, QueryBuilder<Notification, Integer> qb, boolean useMid) throws SQLException {
        if (!useMid) {
            if (lastIdOrMessageTime > 0) {
                where.and();
                where.lt("server_id", lastIdOrMessageTime);
                where.and();
                where.gt("server_id", 1);
            }
            // A count of zero or less leaves the query unbounded.
            if (count > 0) {
                qb.offset(0L);
                qb.limit((long) count);
            }
            // Descending order puts the newest key first, so the smallest key returned is the
            // cursor for the next page.
            qb.orderBy("server_id", false);
        } else {
            if (lastIdOrMessageTime > 0) {
                where.and();
                where.lt("mid", lastIdOrMessageTime);
                where.and();
                where.gt("mid", 1);
            }
            if (count > 0) {
                qb.offset(0L);
                qb.limit((long) count);
            }
            qb.orderBy("mid", false);
        }
    }

    /**
     * Non-positive ids, missing rows and rows flagged deleted all give null. A found row is
     * unpacked before its reply counts are filled.
     */
    @Override
    public Notification queryById(long id) throws SQLException {
        if (id <= 0)
            return null;
        Notification notification = (Notification) queryByServerId(Notification.class, id);
        if (notification == null || notification.isDelete() == IsDelete.YES) {
            return null;
        }
        NotifyDaoUtils.unpackNotification(notification);
        NotifyReplyDispatcher replyDispatcher = new NotifyReplyDispatcher();
        replyDispatcher.dispatch(notification, Reply.ReplyKind.TXT, replyCallback);
        return notification;
    }

    /**
     * Lists visible, in-range notifications that sent successfully, newest mid first. Either
     * argument below -1 gives null, while -1 or 0 means no cursor or no limit. Past that check the
     * result is not null: a null query result becomes an empty list, and null elements are skipped
     * while unpacking.
     */
    public List<Notification> listInRange(long lastIdOrMessageTime, int count) throws SQLException {
        if (lastIdOrMessageTime < -1 || count < -1) {
            return null;
        }
        QueryBuilder<Notification, Integer> qb = DaoResolver.daoFor(Notification.class).queryBuilder();
        Where<Notification, Integer> where = qb.where();
        where.eq("is_delete", IsDelete.NO);
        where.and();
        where.eq("is_in_range", Notification.InRangeType.IN_RANGE);
        where.and();
        where.eq("notify_send_status", SendStatus.SUCCESS);
        DaoUtils.addOwnerClientFilter(where);
        applyPageOrder(lastIdOrMessageTime, count, where, qb, true);
        List<Notification> lRet = qb.query();
        if (lRet == null) {
            lRet = new ArrayList<Notification>();
        }
        for (Notification t : lRet) {
            if (t != null) {
                NotifyDaoUtils.unpackNotification(t);
            }
        }
        NotifyReplyDispatcher replyDispatcher = new NotifyReplyDispatcher();
        // Reply counts are filled after unpacking, for the whole page in one call.
        replyDispatcher.dispatchList(lRet, Reply.ReplyKind.TXT, replyCallback);
        return lRet;
    }

    /**
     * Same checks, paging and send-status filter as listInRange, but rows must have created_by
     * equal to the current user id as text, in place of the in-range flag.
     */
    public List<Notification> listOwnByPage(long lastIdOrMessageTime, int count) throws SQLException {
        List<Notification> result = null;
        if (lastIdOrMessageTime < -1 || count < -1) {
            return null;
        }
        QueryBuilder<Notification, Integer> qb = DaoResolver.daoFor(Notification.class).queryBuilder();

        long uid = MoaApplication.getInstance2().getCurrentUserId();
        Where<Notification, Integer> where = qb.where();
        where.eq("is_delete", IsDelete.NO);
        where.and();
        where.eq("created_by", String.valueOf(uid));
        // 发送成功的
        where.and();
        where.eq("notify_send_status", SendStatus.SUCCESS);
        DaoUtils.addOwnerClientFilter(where);
        applyPageOrder(lastIdOrMessageTime, count, where, qb, true);

        result = qb.query();
        if (result == null) {
            result = new ArrayList<Notification>();
        }
        for (Notification t : result) {
            if (t != null) {
                NotifyDaoUtils.unpackNotification(t);
            }
        }
        NotifyReplyDispatcher replyDispatcher = new NotifyReplyDispatcher();
        replyDispatcher.dispatchList(result, Reply.ReplyKind.TXT, replyCallback);
        return result;
    }

    /**
     * Pages by mid over non-deleted rows with the given archive flag. No argument check is made,
     * and rows are unpacked without the reply-count pass the other lists make.
     */
    public List<Notification> listByArchiveStatus(boolean isArchive, long lastIdOrMessageTime, int count) throws SQLException {
        QueryBuilder<Notification, Integer> qb = DaoResolver.daoFor(Notification.class).queryBuilder();
        Where<Notification, Integer> where = qb.where();
        where.eq("is_delete", IsDelete.NO);
        where.and();
        where.eq("archive_status", isArchive);
        DaoUtils.addOwnerClientFilter(where);
        applyPageOrder(lastIdOrMessageTime, count, where, qb, true);

        List<Notification> result = qb.query();
        if (result == null) {
            result = new ArrayList<Notification>();
        }
        for (Notification t : result) {
            if (t != null) {
                NotifyDaoUtils.unpackNotification(t);
            }
        }
        return result;
    }

    /**
     * A non-positive id returns -1 without touching the table; otherwise the result is the count
     * from deleteByServerId.
     */
    public synchronized int removeByServerId(long mid) throws SQLException {
        if (mid <= 0) {
            AppLogger.info(TAG, "delete: imUserChatMessage's id is null ");
            return -1;
        }
        return deleteByServerId(Notification.class, mid);
    }

    /**
     * Deletes by local primary key and returns the count from deleteById.
     */
    public synchronized int removeById(int id) throws SQLException {
        if (id <= 0) {
            AppLogger.info(TAG, "delete: notification id is zero!");
        }
        Dao<Notification, Integer> dao = DaoResolver.daoFor(Notification.class);
        return dao.deleteById(id);
    }

    /**
     * Overwrites a stored row with a new object. A null object gives -1 and an empty createdBy
     * throws. oldT must be non-null because its id is always copied, and its mid is copied when
     * the new mid is 0. The lists are packed and the owner and device ids stamped before
     * dao.update, which matches on the copied id.
     */
    public synchronized long updateNotification(Dao<?, Integer> dao, Notification notification, Notification oldT) throws SQLException {
        if (notification == null) {
            AppLogger.info(TAG, "update: notification is null ! ");
            return -1;
        }
        if (TextUtils.isEmpty(notification.getCreatedBy())) {
            throw new NullPointerException("notification's createby is empty");
        }
        NotifyDaoUtils.packNotification(notification);
        long ownId = MoaApplication.getInstance2().getCurrentUserId();
        // The owner id is set only when a user id is present, so a zero keeps whatever the object
        // already had.
        if (ownId > 0) {
            notification.setOwnId(ownId);
        }
        notification.clientId = ApplicationUtils.getDid();
        if (notification.getMid() == 0) {
            notification.setMid(oldT.getMid());
        }
        // Copying the local id is what makes the update reach the existing row.
        notification.setId(oldT.getId());
        int id = ((Dao<Notification, Integer>) dao).update(notification);
        AppLogger.info("[NotificationDaoImpl.update]end");
        return id;
    }

    /**
     * Packs the lists into their byte fields so the row written by dao.update, which matches on
     * the object's id, carries them. A null message returns -1.
     */
    public synchronized long updateRecord(Notification message) throws SQLException {
        if (message == null) {
            AppLogger.info(TAG, "try to update a null notification");
            return -1L;
        }
        Dao<Notification, Integer> dao = DaoResolver.daoFor(Notification.class);
        UpdateBuilder<Notification, Integer> ub = dao.updateBuilder();
        Where<Notification, Integer> where = ub.where();
        where.eq("id", message.getId());

        DaoUtils.addOwnerClientFilter(where);
        NotifyDaoUtils.packNotification(message);
        return dao.update(message);
    }

    /**
     * Inserts a new row and returns its local id. Returns -1 for a null object or when no positive
     * id comes back; an empty createdBy throws before anything is written. Packing and stamping of
     * owner and device ids follow the same steps as updateNotification.
     */
    public synchronized long insertNotification(Dao<?, Integer> dao, Notification t) throws SQLException {
        if (t == null) {
            AppLogger.info(TAG, "insert: imUserChatMessage is null ! ");
            return -1;
        }
        if (TextUtils.isEmpty(t.getCreatedBy())) {
            throw new NullPointerException("notification's createby is empty");
        }
        // 强制新建 清空ID
        t.setId(0);
        // packNotification
        NotifyDaoUtils.packNotification(t);
        long ownId = MoaApplication.getInstance2().getCurrentUserId();
        if (ownId > 0) {
            t.setOwnId(ownId);
        }
        t.clientId = ApplicationUtils.getDid();
        Notification notification = ((Dao<Notification, Integer>) dao).createIfNotExists(t);
        AppLogger.info("[NotificationDaoImpl.insert]end");
        return notification != null && notification.getId() > 0 ? notification.getId() : -1;
    }

    /**
     * Writes only read_status, taken from t, to own rows with the given server id, and returns how
     * many rows changed.
     */
    public int updateReadState(Notification t, long serverId) throws SQLException {
        if (t == null || serverId <= 0) {
            AppLogger.info(TAG, "updateReadState : t is null");
        }
        Dao<Notification, Integer> dao = DaoResolver.daoFor(Notification.class);
        UpdateBuilder<Notification, Integer> ub = dao.updateBuilder();
        Where<Notification, Integer> where = ub.where();
        where.eq("server_id", serverId);
        DaoUtils.addOwnerClientFilter(where);
        // 更新字段
        ub.updateColumnValue("read_status", t.getReadStatus());
        return ub.update();
    }

    /**
     * Looks up by local id. Unlike queryById, it does not check the delete flag, so soft-deleted
     * rows are returned too.
     */
    public Notification findByLocalId(long id) throws SQLException {
        if (id <= 0) {
            return null;
        }
        QueryBuilder<Notification, Integer> builder = DaoResolver.daoFor(Notification.class).queryBuilder();
        builder.where().eq("id", id);
        Notification notification = ModelUtil.queryForFirst(builder);
        if (notification == null) {
            return null;
        }
        NotifyDaoUtils.unpackNotification(notification);
        NotifyReplyDispatcher replyDispatcher = new NotifyReplyDispatcher();
        replyDispatcher.dispatch(notification, Reply.ReplyKind.TXT, replyCallback);
        return notification;
    }

    /**
     * Pages not-deleted, in-range rows whose is_complete is false, by descending server_id. A
     * positive lastId sets only an upper bound, with no lower bound as in applyPageOrder, and rows
     * are unpacked without reply counts.
     */
    public List<Notification> listIncomplete(long lastId, long limit) throws SQLException {
        QueryBuilder<Notification, Integer> qb = DaoResolver.daoFor(Notification.class).queryBuilder();
        Where<Notification, Integer> where = qb.where();
        where.eq("is_delete", IsDelete.NO);
        where.and();
        where.eq("is_in_range", Notification.InRangeType.IN_RANGE);
         where.and();
        where.eq("is_complete", false);
        // 当前用户
        DaoUtils.addOwnerClientFilter(where);
        // Order and limit are held on the builder and applied when the query runs, so setting the
        // order before the cursor clause gives the same SQL.
        qb.orderBy("server_id", false);
        // 翻页
        if (lastId > 0) {
            where.and();
            where.lt("server_id", lastId);
        }
        if (limit > 0) {
            qb.offset(0L);
            qb.limit(limit);
        }
        List<Notification> lRet = qb.query();
        if (lRet == null) {
            lRet = new ArrayList<Notification>();
        }
        for (Notification t : lRet) {
            if (t != null) {
                NotifyDaoUtils.unpackNotification(t);
            }
        }
        return lRet;
    }

    /** The number of own rows with the given send status. */
    public long countBySendStatus(SendStatus status) throws SQLException {
        Dao<Notification, Integer> dao = DaoResolver.daoFor(Notification.class);
        QueryBuilder<Notification, Integer> qb = dao.queryBuilder();
        Where<Notification, Integer> where = qb.where();
        // The owner restriction starts the where, so the following and() joins it to the status
        // test.
        DaoUtils.restrictToOwnerClient(where);
        where.and();
        where.eq("notify_send_status", status);
        return qb.countOf();
    }

    /**
     * Loads every own row still marked SENDING, sets it to FAILURE and writes each row with its
     * own update call.
     */
    public void markSendingAsFailed() throws SQLException {
        Dao<Notification, Integer> dao = DaoResolver.daoFor(Notification.class);
        QueryBuilder<Notification, Integer> qb = dao.queryBuilder();
        Where<Notification, Integer> where = qb.where();
        DaoUtils.restrictToOwnerClient(where);
        where.and();
        where.eq("notify_send_status", SendStatus.SENDING);
        List<Notification> list = where.query();
        if (list != null && list.size() > 0) {
            for (Notification notify : list) {
                notify.setSendStatus(SendStatus.FAILURE);
                dao.update(notify);
            }
        }
    }

    /**
     * Upserts each item by its sid inside one callBatchTasks call. Null or empty input returns
     * true at once, and null items are skipped. A save that throws or returns 0 or less makes the
     * result false, but the loop goes on; an exception from callBatchTasks itself also gives
     * false. Example: with three items where the second save returns 0, the other two are saved
     * and the result is false.
     */
    public synchronized boolean batchSave(final List<Notification> items) throws SQLException {
        if (!CollectionUtils.isNotEmpty(items)) {
            return true;
        }
        AppLogger.info("[NotificationDaoImpl.batchInsertOrUpdate]begin...");
        BatchTaskOptimize<Notification> task = new BatchTaskOptimize<Notification>() {
            @Override
            public boolean processBatch(final List<Notification> items) {
                boolean result = false;
                try {
                    result = DaoResolver.daoFor(Notification.class).callBatchTasks(new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            boolean success = true;
                            for (Notification t : items) {
                                AppLogger.info("[NotificationDaoImpl.batchInsertOrUpdate]for {} begin");
                                if (t != null) {
                                    try {
                                        long result = saveWithServerId(t, t.getSid());
                                        if (result <= 0) {
                                            success = false;
                                        }
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                        success = false;
                                    }
                                }
                                AppLogger.info("[NotificationDaoImpl.batchInsertOrUpdate]for {} end");
                            }
                            return success;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppLogger.info("[NotificationDaoImpl.batchInsertOrUpdate]end...");
                return result;
            }
        };

        return task.processBatch(items);
    }

    /**
     * Deletes by server id inside one callBatchTasks call, and empty input returns true. Only a
     * thrown SQLException marks failure, so the count from removeByServerId, including -1 for a
     * non-positive id, does not change the result.
     */
    public boolean batchDelete(final List<Long> ids) throws SQLException {
        if (!CollectionUtils.isNotEmpty(ids)) {
            return true;
        }
        BatchTaskOptimize<Long> task = new BatchTaskOptimize<Long>() {
            @Override
            public boolean processBatch(final List<Long> items) {
                boolean result = false;
                try {
                    result = DaoResolver.daoFor(Notification.class).callBatchTasks(new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            boolean success = true;
                            for (Long id : items) {
                                if (id != null) {
                                    try {
                                        removeByServerId(id.longValue());
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                        success = false;
                                    }
                                }
                            }
                            return success;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        };
        return task.processBatch(ids);
    }

    /**
     * Sets is_complete with one UPDATE on own rows whose server id is in ids. Returns true for
     * empty input or when at least one row changed. Returns false when no row matched or an
     * SQLException was caught.
     */
    public boolean setCompleteByServerIds(List<Long> ids, boolean isComplete) throws SQLException {
        if (!CollectionUtils.isNotEmpty(ids)) {
            return true;
        }
        boolean result = false;
        try {
            Dao<Notification, Integer> dao = DaoResolver.daoFor(Notification.class);

            UpdateBuilder<Notification, Integer> ub = dao.updateBuilder();
            Where<Notification, Integer> w = ub.where();

            DaoUtils.restrictToOwnerClient(w);

            w.and();
            w.in("server_id", ids);

            ub.updateColumnValue("is_complete", isComplete);

            if (ub.update() > 0) {
                result = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Applies read and unread counts per item inside one callBatchTasks call, skipping null items.
     * An exception from any updateCounts leaves the callable and is caught here, giving false;
     * otherwise the result is true.
     */
    public boolean batchUpdateCounts(List<BatchCountItem> items) throws SQLException {
        if (!CollectionUtils.isNotEmpty(items)) {
            return true;
        }
        BatchTaskOptimize<BatchCountItem> task = new BatchTaskOptimize<BatchCountItem>() {
            @Override
            public boolean processBatch(final List<BatchCountItem> items) {
                boolean result = false;
                try {
                    result = DaoResolver.daoFor(Notification.class).callBatchTasks(new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            for (BatchCountItem item : items) {
                                // 忽略
                                if (item == null) {
                                    continue;
                                }
                                updateCounts(item.noticeId, item.readCount, item.unreadCount);
                            }
                            return true;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        };
        return task.processBatch(items);
    }

    /**
     * A negative count leaves its column unchanged. Example: 42, 5, -1 sets only read_count to 5
     * on own rows with server id 42.
     */
    public void updateCounts(long serverId, int readCount, int unreadCount) throws SQLException {

        UpdateBuilder<Notification, Integer> ub = DaoResolver.daoFor(Notification.class).updateBuilder();
        Where<Notification, Integer> w = ub.where();
        DaoUtils.restrictToOwnerClient(w);

        w.and();
        w.eq("server_id", serverId);

        if (readCount >= 0) ub.updateColumnValue("read_count", readCount);
        if (unreadCount >= 0) ub.updateColumnValue("unread_count", unreadCount);
        ub.update();
    }

    /**
     * 删除保留条数之外、更新时间（无则创建时间）早于lastTime的记录
     */
    public void deleteOldData(long lastTime, int reservedCount) throws SQLException {
        // Loads only the id and time columns of own rows, newest mid first, so the first
        // reservedCount rows are kept whatever their age.
        Dao<Notification, Integer> dao = DaoResolver.daoFor(Notification.class);
        List<Integer> deletIds = new ArrayList<Integer>();
        QueryBuilder<Notification, Integer> qb = dao.queryBuilder();
        qb.selectColumns("id", "created_time", "updated_time");
        Where<Notification, Integer> where = qb.where();
        DaoUtils.restrictToOwnerClient(where);
        qb.orderBy("mid", false);
        List<Notification> nots = qb.query();
        // reservedCount must not be negative, since subList rejects a negative start. Example: ten
        // rows with reservedCount 3 leave the last seven as candidates.
        if (CollectionUtils.isNotEmpty(nots) && nots.size() > reservedCount) {
            List<Notification> candidates = nots.subList(reservedCount, nots.size());
            for (Notification notify : candidates) {
                // A row with a positive updatedTime is judged by that time alone. createdTime is
                // used only when updatedTime is 0 or less, and a row with neither time positive is
                // never deleted. Example: with lastTime 200, a row updated at 150 is removed, but
                // one updated at 250 is kept even if it was created at 100.
                if (notify.updatedTime > 0) {
                    if (notify.updatedTime < lastTime) {
                        deletIds.add(notify.id);
                    }
                } else if (notify.createdTime > 0 && notify.createdTime < lastTime) {
                    deletIds.add(notify.id);
                }
            }
        }

        dao = DaoResolver.daoFor(Notification.class);
        AppLogger.info("maintain", "[NotificationDaoImpl.deleteOldData]deletIds=" + deletIds);
        if (CollectionUtils.isNotEmpty(deletIds)) {
            DeleteBuilder<Notification, Integer> builder = dao.deleteBuilder();
            Where<Notification, Integer> r = builder.where();
            // The delete repeats the owner restriction, so ids are matched only among own rows.
            DaoUtils.restrictToOwnerClient(r);
            r.and();
            r.in("id", deletIds);
            builder.delete();
        }
    }
}
