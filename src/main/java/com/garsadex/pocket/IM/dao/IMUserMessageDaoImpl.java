/*
 * Stores, queries and sends one-to-one chat messages kept in the `t_user_chat_message` table
 * through ORMLite. Writes go through `insertMessage`, which decides between updating an existing
 * row and creating a new one. Before each write, the message's content list is serialized into a
 * blob. Reads decode that blob back and mark stale sends as failed. Most queries and updates are
 * scoped to the current owner and client through `DaoUtils` filters. After a successful write, the
 * message cache is refreshed through `MessageCacheService` or `MessageCacheDaoImpl`. Sending
 * stores a SENDING row first (`markSending`), then hands off to `ImProtobufApi`. Its callbacks
 * write SUCCESS with the server id, or FAILURE, back onto the same row.
 */
package com.garsadex.pocket.IM.dao;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowObjectMapper;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.moa.MOA_JNI;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.ImListVO;
import com.garsadex.pocket.IM.handler.ImSyncHandler;
import com.garsadex.pocket.IM.handler.MessageCacheService;
import com.garsadex.pocket.IM.model.ImPostUserMsgReq;
import com.garsadex.pocket.IM.model.ImProtobufApi;
import com.garsadex.pocket.IM.pojo.EntityConvert;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMChatContent;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
import com.garsadex.pocket.IM.vo.ImSessionVo;
import com.garsadex.pocket.IM.vo.NamedIdVersionVo;
import com.garsadex.pocket.IM.vo.OtherSideReadStatusVo;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ModelUtil;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.net.ModuleRef;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.database.DatabaseUtils;
import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.file.net.FileProtobuf;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pockettest.test.DebugCommands;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Message DAO with no per-instance data besides a log tag, used mainly through the shared
 * `INSTANCE`. Several write methods are synchronized on the instance, so their look-up-then-write
 * steps do not interleave with one another.
 */
@SuppressWarnings("ALL")
public class IMUserMessageDaoImpl implements IMUserChatMessageDao {
    /**
     * Shared instance created eagerly when the class loads. Methods called on it share its monitor
     * for the synchronized writes.
     */
    public static IMUserMessageDaoImpl INSTANCE = new IMUserMessageDaoImpl();
    /**
     * Log tag used by most error messages here. Some branches log under "error" or "exception"
     * instead.
     */
    private String TAG = "IMUserMessageDaoImpl";

    /**
     * Upsert entry point that returns the local row id, or -1 on failure. If `isLocalExist` is
     * null and the message has a server id, the existing row is found by that server id. Otherwise
     * a row object already attached in `local` is used. As a last resort the lookup goes by local
     * id. Example: `msgServerId` 500 with a stored row (id 12, server id 500) gives `setId(12)`
     * and then an update rather than a second row.
     */
    @Override
    public synchronized int insertMessage(IMUserChatMessage imUserChatMessage) throws SQLException {
        // A null message is rejected before any lookup, so callers get -1 rather than an
        // exception.
        if (null == imUserChatMessage) {
            AppLogger.error(TAG, "insertOrUpdate: imUserChatMessage is null ! ");
            return -1;
        }

        // Holds the row this message should overwrite. When it stays null, a new row is created.
        IMUserChatMessage replacement = null;
        // This branch only runs when existence has not been decided by the caller and a server id
        // is assigned. A zero or negative `msgServerId` means no server copy to match against.
        if ((null == imUserChatMessage.isLocalExist) && (imUserChatMessage.msgServerId > 0)) {
            replacement = queryByMsgServerId(imUserChatMessage.msgServerId);
        } else if (imUserChatMessage.local instanceof IMUserChatMessage) {
            replacement = (IMUserChatMessage) imUserChatMessage.local;
        }
        // Fallback for messages that have a local id but no server match. Example: a SENDING row
        // saved by `markSending` is found here after the send callback sets a fresh server id.
        if ((null == imUserChatMessage.isLocalExist) && (null == replacement) && (imUserChatMessage.getId() > 0)) {
            replacement = queryById(imUserChatMessage.getId());
        }
        int ret = -1;
        // Reuses the found row's primary key so that `dao.update` targets that row instead of
        // inserting.
        if (null != replacement) {
            imUserChatMessage.setId(replacement.getId());
            // `restoreDelete` brings a soft-deleted row back. Without it, the stored delete flag
            // is kept, so an update never silently undeletes.
            if (imUserChatMessage.restoreDelete) {
                imUserChatMessage.setDelete(IsDelete.NO);
            } else {
                imUserChatMessage.setDelete(replacement.isDelete());
            }
            ret = updateMessage(imUserChatMessage);
        } else {
            ret = insertMessage3(imUserChatMessage);
        }

        return ret;
    }


    /**
     * 插入单聊消息，由insertMessage调用
     *
     * @param imUserChatMessage
     * @return
     */
    public synchronized int insertMessage3(IMUserChatMessage imUserChatMessage) throws SQLException {

        // Creates a new row. It is reached from `insertMessage` when no existing row matched, and
        // returns the new id or -1. A null message returns -1 without touching the database.
        if (null == imUserChatMessage) {
            return -1;
        }

        // Content entries are prepared before serialization, so the blob reflects the prepared
        // form.
        ChatContentUtils.prepareChatContents(imUserChatMessage.contents);

        /**对java对象进行BLOB字段的序列化*/
        try {
            // The content list is persisted as a serialized blob. A null or empty serialization
            // leaves the previous blob in place. An `IOException` is only logged, and the insert
            // continues with whatever blob the message already had.
            if (imUserChatMessage.contents != null) {
                byte[] c = DatabaseUtils.serializeList(imUserChatMessage.contents);
                if (c != null && c.length > 0) {
                    imUserChatMessage.chatContentBlob = c;
                }
            }
        } catch (IOException e) {
            AppLogger.logException(TAG, e);
        }

        //设置oid
        long oid = ApplicationUtils.getServerId();
        // The owner id is stamped only when a positive server id is known. Otherwise the message
        // keeps the owner it arrived with.
        if (oid > 0) {
            imUserChatMessage.setOwnId(oid);
        }

        // The device id is stored as `client_id`. Together with `own_id`, it is what the
        // owner/client filters and the raw SQL in this class match on.
        imUserChatMessage.clientId = ApplicationUtils.getDid();

        //执行创建数据库操作
        try {
            // A missing DAO is treated as a failed insert, returning -1.
            final Dao<IMUserChatMessage, Integer> dao = (Dao<IMUserChatMessage, Integer>) DaoResolver.daoFor(IMUserChatMessage.class);
            if (null == dao) {
                AppLogger.error(TAG, "dao is null");
                return -1;
            }
            final IMUserChatMessage message = imUserChatMessage;
            // The creation and the follow-up checks run as one ORMLite batch task. Its integer
            // result becomes this method's return value.
            int ret = dao.callBatchTasks(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    // An outgoing message from the current user that has no `sendToServerId` gets
                    // the next session sequence. `queryBySendToServerIds` later finds rows by this
                    // value.
                    if (message.sendToServerId == 0 && message.from != null && message.from.serverId == MoaApplication.getInstance2().getCurrentUserId()) {
                        message.sendToServerId = AppSession.getInstance().nextSequence();
                    }
                    // `createIfNotExists` returns the stored row when one with the same id already
                    // exists. The returned id is copied back so the caller's object knows its row.
                    IMUserChatMessage created = dao.createIfNotExists(message);
                    message.id = created.id;
                    // A missing delete flag defaults to NO, so the checks below see a definite
                    // value.
                    if (message.isDelete == null) {
                        message.isDelete = IsDelete.NO;
                    }
                    // A soft-deleted message still returns its id, but it is not added to the
                    // cache.
                    if (message.isDelete == IsDelete.YES) {
                        return message.id;
                    }
                    // A non-positive id means creation did not produce a usable row. Any delete
                    // state other than NO also ends here.
                    if (message.id <= 0 || message.isDelete != IsDelete.NO) {
                        return -1;
                    }
                    // Rows with no sender, or whose text is a debug command from that sender, stay
                    // in the table but return -1 and skip the cache.
                    if (created.from == null || DebugCommands.isDebugCommand(created.txtContent, created.from.serverId)) {
                        return -1;
                    }
                    //缓存数据
                    new MessageCacheService().saveUserMessage(message, false);

                    // The cache has been updated at this point, and the caller receives the row
                    // id.
                    return message.id;
                }
            });

            // Exceptions from the batch are logged below and turn into -1.
            return (Integer) ret;
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        // Reached only after a logged exception.
        return -1;
    }


    /**
     * 更新单聊消息
     *
     * @param imUserChatMessage
     * @return
     * @throws java.sql.SQLException
     */
    private int updateMessage(IMUserChatMessage imUserChatMessage) throws SQLException {

        // Overwrites an existing row by its id. It returns the id on success, 1 for a soft-deleted
        // row, and -1 otherwise.
        if (null == imUserChatMessage) {
            return -1;
        }

        //更新数据库之前，先清理掉所有的不应该保存到数据里的图片
        List<IMChatContent> imChatContents = imUserChatMessage.contents;
        // The in-memory picture bytes and thumbnails are cleared from each content entry before
        // serialization, so they never end up in the blob. This changes the caller's objects as
        // well.
        if (imChatContents != null && imChatContents.size() > 0) {
            for (IMChatContent imChatContent : imChatContents) {
                if (imChatContent.originalPictureBytes != null) {
                    imChatContent.originalPictureBytes = null;
                }
                if (imChatContent.thumbBitmap != null) {
                    imChatContent.thumbBitmap = null;
                }
            }
        }

        /**对java对象进行BLOB字段的序列化*/
        try {
            // Same blob serialization as on insert. A failure is logged and the previous blob is
            // kept.
            if (imUserChatMessage.contents != null) {
                byte[] c = DatabaseUtils.serializeList(imUserChatMessage.contents);
                if (c != null && c.length > 0) {
                    imUserChatMessage.chatContentBlob = c;
                }
            }
        } catch (IOException e) {
            AppLogger.logException("exception", e);
        }

        // The device id is re-stamped so the updated row still matches this client's filters.
        imUserChatMessage.clientId = ApplicationUtils.getDid();
        //执行创建数据库操作
        try {
            // A missing DAO means -1 with no update.
            final Dao<IMUserChatMessage, Integer> dao = (Dao<IMUserChatMessage, Integer>) DaoResolver.daoFor(IMUserChatMessage.class);
            if (null == dao) {
                AppLogger.error(TAG, "dao is null");
                return -1;
            }
            final IMUserChatMessage message = imUserChatMessage;
            // The update runs as a batch task. The callable's integer is returned directly.
            int ret = (int) dao.callBatchTasks(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {

                    // Inside the batch the DAO is resolved again and the owner id is refreshed, so
                    // the row keeps the current owner.
                    final Dao<IMUserChatMessage, Integer> dao = (Dao<IMUserChatMessage, Integer>) DaoResolver.daoFor(IMUserChatMessage.class);
                    long oid = ApplicationUtils.getServerId();
                    if (oid > 0) {
                        message.setOwnId(oid);
                    }
                    if (null == dao) {
                        AppLogger.error("error", " dao is null");
                        return -1;
                    }
                    // `dao.update` matches on the primary key and returns the number of rows
                    // changed, so a message whose id has no row gives 0.
                    int ret = dao.update(message);
                    // Soft-deleted rows report 1 instead of their id and are not cached, even when
                    // no row changed.
                    if (message.isDelete == IsDelete.YES) {
                        return 1;
                    }
                    // Only a real change is cached. A zero count gives -1.
                    if (ret > 0) {
                        //缓存数据
                        new MessageCacheService().saveUserMessage(message, false);
                        return message.getId();
                    } else {
                        return -1;
                    }
                }
            });

            return ret;
        } catch (Exception e) {
            // Any exception is printed and turns into -1 below.
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * 将与指定用户之间的本地单聊消息标记为已读
     *
     * @param fromServerId 对方用户的serverId
     * @throws java.sql.SQLException
     */
    @Override
    public int deleteByUserId(final long fromServerId) throws SQLException {
        // Despite its name, this marks every message in the conversation with `fromServerId` as
        // read and sets no delete flag. Both directions within the current owner/client are
        // included. It then resets the conversation's unread count. It returns the updated row
        // count, or -1.
        try {
            final Dao<IMUserChatMessage, Integer> dao = (Dao<IMUserChatMessage, Integer>) DaoResolver.daoFor(IMUserChatMessage.class);
            if (null == dao) {
                AppLogger.error("error", " dao is null");
                return -1;
            }
            // The read update and the unread-count reset run together in one batch task.
            int ret = (int) dao.callBatchTasks(new Callable<Integer>() {

                @Override
                public Integer call() throws Exception {
                    final Dao<IMUserChatMessage, Integer> dao = (Dao<IMUserChatMessage, Integer>) DaoResolver.daoFor(IMUserChatMessage.class);
                    if (null == dao) {
                        AppLogger.error("error", " dao is null");
                        return -1;
                    }

                    UpdateBuilder<IMUserChatMessage, Integer> updateBuilder = dao.updateBuilder();
                    Where<IMUserChatMessage, Integer> imUserChatMessageIntegerWhere = updateBuilder.where();

                    long oid = ApplicationUtils.getServerId();

                    // Matches (peer → me) OR (me → peer), using the server id from
                    // `ApplicationUtils` as "me".
                    imUserChatMessageIntegerWhere.or(imUserChatMessageIntegerWhere.and(imUserChatMessageIntegerWhere.eq("f_from", fromServerId), imUserChatMessageIntegerWhere.eq("f_to", oid)), imUserChatMessageIntegerWhere.and(imUserChatMessageIntegerWhere.eq("f_from", oid), imUserChatMessageIntegerWhere.eq("f_to", fromServerId)));

                    // Restricts the update to rows of the current owner and client.
                    DaoUtils.addOwnerClientFilter(imUserChatMessageIntegerWhere);

                    updateBuilder.updateColumnValue("is_read", true);
                    int ret = updateBuilder.update();
                    // A count of zero is still a success, so the unread count is reset even when
                    // nothing was unread. Only a negative result is logged as a failure.
                    if (ret >= 0) {
                        // The conversation type decides which unread counter `MessageCacheDaoImpl`
                        // resets for this peer.
                        ImListVO.ImType imType = getImType(fromServerId);
                        new MessageCacheDaoImpl().updateUnReadCount(fromServerId, imType, 0);
                    } else {
                        AppLogger.error(TAG, "updateReadStatusByFromServerId failed; fromServerId = " + fromServerId);
                    }
                    return ret;
                }
            });
            return ret;

        } catch (Exception e) {
            AppLogger.logException("exception", e);
        }


        return -1;

    }

    /**
     * 将指定服务器消息id的单聊消息标记为已读
     *
     * @param userId_orderby   服务器消息id
     * @param fromUserServerId 对方用户的serverId
     * @return
     * @throws java.sql.SQLException
     */
    @Override
    public int deleteByUserRange(long userId_orderby, final long fromUserServerId) throws SQLException {
        // Marks the single row with the given server id as read, within the current owner/client,
        // and returns the count. `fromUserServerId` only selects which USER-type unread counter is
        // reset. That reset happens only when a row actually changed.
        Dao<IMUserChatMessage, Integer> dao = getDao();
        if (null == dao) {
            AppLogger.error("error", " dao is null");
            return -1;
        }
        UpdateBuilder<IMUserChatMessage, Integer> updateBuilder = dao.updateBuilder();
        Where<IMUserChatMessage, Integer> where = updateBuilder.where();
        where.eq("msg_server_id", userId_orderby);
        DaoUtils.addOwnerClientFilter(where);

        updateBuilder.updateColumnValue("is_read", true);
        int ret = updateBuilder.update();
        if (ret > 0) {
            new MessageCacheDaoImpl().updateUnReadCount(fromUserServerId, ImListVO.ImType.USER, 0);
        } else {
            AppLogger.error(TAG, String.format(Locale.CHINA, "updateReadStatusByFromServerId failed; msgServerId = %d", userId_orderby));
        }
        return ret;
    }

    /**
     * 删除所有点对点聊天消息
     */
    public int deleteAll() throws SQLException {
        // Hard-deletes the rows allowed by `DaoUtils.restrictToOwnerClient` and returns ORMLite's
        // delete count, or -1 without a DAO.
        Dao<IMUserChatMessage, Integer> dao = getDao();
        if (null == dao) {
            AppLogger.error("error", " dao is null");
            return -1;
        }
        DeleteBuilder<IMUserChatMessage, Integer> db = dao.deleteBuilder();
        DaoUtils.restrictToOwnerClient(db.where());
        return db.delete();
    }

    /**
     * 通过id删除点对点消息
     *
     * @param id
     * @return
     */
    public synchronized int deleteById(int id) throws SQLException {
        // Ids of zero or below are rejected with -1. A valid id is wrapped in a one-element set
        // and soft-deleted through `deleteByIds`.
        if (id <= 0) {
            return -1;
        }
        Set<Integer> ids = new HashSet<Integer>();
        ids.add(id);
        return deleteByIds(ids);
    }

    /**
     * 通过id删除点对点消息
     *
     * @param ids
     * @return
     */
    public synchronized int deleteByIds(final Collection<Integer> ids) throws SQLException {
        // Soft-deletes the given ids by setting `is_delete` to YES within the current
        // owner/client. It returns the changed-row count, or -1 for a null collection or an error.
        if (ids == null) {
            return -1;
        }

        try {
            final Dao<IMUserChatMessage, Integer> dao = (Dao<IMUserChatMessage, Integer>) DaoResolver.daoFor(IMUserChatMessage.class);
            if (null == dao) {
                AppLogger.error(TAG, "dao is null");
                return -1;
            }
            // The update and the cache refresh run as one batch task.
            int ret = (int) dao.callBatchTasks(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    Dao<IMUserChatMessage, Integer> dao = (Dao<IMUserChatMessage, Integer>) DaoResolver.daoFor(IMUserChatMessage.class);
                    if (null == dao) {
                        AppLogger.error("error", " dao is null");
                        return -1;
                    }

                    final UpdateBuilder<IMUserChatMessage, Integer> updateBuilder = dao.updateBuilder();

                    Where<IMUserChatMessage, Integer> where = updateBuilder.where();
                    where.in("id", ids);
                    DaoUtils.addOwnerClientFilter(where);
                    // Rows are only flagged, not removed. Queries here that filter on `is_delete`
                    // stop returning them, and `insertMessage` keeps the flag on later updates
                    // unless `restoreDelete` is set.
                    updateBuilder.updateColumnValue("is_delete", IsDelete.YES);
                    int ret = updateBuilder.update();
                    // When rows changed, the chat cache is told about a deletion, based on the
                    // highest deleted id.
                    if (ret > 0) {
                        List<Integer> deletedIds = new ArrayList<Integer>();
                        deletedIds.addAll(ids);
                        // Ascending sort, so the last element is the highest id. Example: ids {7,
                        // 3, 9} become [3, 7, 9], and message 9 is used.
                        Collections.sort(deletedIds);
                        if (deletedIds.size() <= 0) {
                            return ret;
                        }
                        int deleteLastId = deletedIds.get((deletedIds.size() - 1));

                        if (deleteLastId <= 0) {
                            return ret;
                        }
                        // `queryById` applies neither the delete flag nor the owner filter, so the
                        // row just flagged is still found here.
                        IMUserChatMessage imUserLastChatMessage = queryById(deleteLastId);
                        if (imUserLastChatMessage == null) {
                            return ret;
                        }
                        Contact to = imUserLastChatMessage.to;
                        Contact from = imUserLastChatMessage.from;
                        // Without both contacts no session can be described, so the cache is left
                        // alone.
                        if (to == null || from == null) {
                            return ret;
                        }
                        // Describes the affected session for the cache. The type is taken from
                        // both participants, `sid` is the recipient, `readSid` is the message's
                        // server id, and `lastSid` is the sender.
                        ImSessionVo oldImSessionVo = new ImSessionVo();
                        oldImSessionVo.imType = resolveImType(from.serverId, to.serverId);
                        oldImSessionVo.sid = to.serverId;
                        oldImSessionVo.readSid = imUserLastChatMessage.msgServerId;
                        oldImSessionVo.lastSid = from.serverId;
                        new MessageCacheService().deleteMessageOnChat(oldImSessionVo);
                    } else {
                        // On failure, every requested id is listed in the error log as a
                        // comma-separated string.
                        StringBuilder strBuilder = new StringBuilder();
                        for (Integer id : ids) {
                            strBuilder.append(id).append(",");
                        }
                        AppLogger.error(TAG, "delete failed ids = " + strBuilder.toString());
                    }
                    return ret;
                }
            });

            return ret;
        } catch (Exception e) {
            AppLogger.logException("exception", e);
        }

        return -1;
    }

    /**
     * Classifies a peer by its server id. Four fixed ids map to SUBSCRIPTION_NUMBER, four others
     * map to REPORT, and every other id maps to USER. Never returns null.
     */
    @NonNull
    public ImListVO.ImType getImType(long fromServerId) {
        if (fromServerId == 1204792L ||
                fromServerId == 1204793L ||
                fromServerId == 1442328L ||
                fromServerId == 1913742L) {
            return ImListVO.ImType.SUBSCRIPTION_NUMBER;
        }
        if (fromServerId == 1204790L ||
                fromServerId == 3013225L ||
                fromServerId == 3100148L ||
                fromServerId == 3100149L
                ) {
            return ImListVO.ImType.REPORT;
        }
        return ImListVO.ImType.USER;
    }

    /**
     * Like `getImType`, but a match on either the sender or the recipient counts. The subscription
     * ids are checked first, so they win if both lists match.
     */
    private ImListVO.ImType resolveImType(long from, long to) {
        if (from == 1204792L ||
                from == 1204793L ||
                from == 1442328L ||
                from == 1913742L ||
                to == 1204792L ||
                to == 1204793L ||
                to == 1442328L ||
                to == 1913742L) {
            return ImListVO.ImType.SUBSCRIPTION_NUMBER;
        }
        if (from == 1204790L ||
                from == 3013225L ||
                from == 3100148L ||
                from == 3100149L ||
                to == 1204790L ||
                to == 3013225L ||
                to == 3100148L ||
                to == 3100149L
                ) {
            return ImListVO.ImType.REPORT;
        }
        return ImListVO.ImType.USER;
    }

    /**
     * 搜索本地文本消息
     *
     * @param para 搜索参数
     * @return 匹配的消息，按创建时间倒序
     */
    public List<IMUserChatMessage> searchTxtMessages(String para, final long uid, int limit) throws SQLException {

        // The term is wrapped in `%` wildcards, so the LIKE below matches it anywhere in the text.
        // Example: "abc" becomes "%abc%".
        para = "%" + para + "%";

        Dao<IMUserChatMessage, Integer> dao = getDao();
        if (null == dao) {
            AppLogger.error("error", "dao is null");
            return null;
        }
        // Finds non-deleted TXT messages of the current owner/client whose text matches, newest
        // `created_time` first. Returns null only when the DAO is missing.
        QueryBuilder<IMUserChatMessage, Integer> qb = dao.queryBuilder();
        Where<IMUserChatMessage, Integer> where = qb.where();
        DaoUtils.restrictToOwnerClient(where);
        where.and();
        where.eq("is_delete", IsDelete.NO);
        where.and();
        where.eq("content_type", IMContentType.TXT);
        DaoUtils.addAndLike(where, "txt_content", para);
        qb.orderBy("created_time", false);
        List<IMUserChatMessage> items = qb.query();
        // A null query result becomes an empty list, so callers can iterate without a null check.
        if (null == items) {
            items = new ArrayList<IMUserChatMessage>();
        }

        return items;
    }

    /**
     * 解析用户聊单内容
     *
     * @param imMessage
     */
    @SuppressWarnings("unchecked")
    private void decodeChatContentBlob(IMUserChatMessage imMessage) {
        // Rebuilds `contents` from the stored blob. Entries of the older `model.pojo` content type
        // are converted to the current type, and other entries are cast directly. If the list
        // deserializes to null, or an IO/class error is logged, `contents` is left unchanged.
        if (imMessage == null) {
            return;
        }
        byte[] chatContentBlob = imMessage.chatContentBlob;
        try {
            List<IMChatContent> imChatContents = new ArrayList<IMChatContent>();
            List<Object> list = null;
            list = (List<Object>) DatabaseUtils.deserializeList(chatContentBlob);
            if (list != null) {
                // One converter instance is reused for every legacy entry in the list.
                com.garsadex.pocket.model.pojo.IMChatContent old = new com.garsadex.pocket.model.pojo.IMChatContent();
                for (int i = 0; i < list.size(); i++) {
                    Object object = list.get(i);
                    if (object instanceof com.garsadex.pocket.model.pojo.IMChatContent) {
                        com.garsadex.pocket.model.pojo.IMChatContent oldContent = (com.garsadex.pocket.model.pojo.IMChatContent) object;
                        imChatContents.add(old.model_IMChatContentTo_im_ImChatContent(oldContent));
                    } else {
                        IMChatContent imChatContent = (IMChatContent) object;
                        imChatContents.add(imChatContent);
                    }
                }
                imMessage.contents = imChatContents;
            }
        } catch (IOException e) {
            AppLogger.logException("exception", e);
        } catch (ClassNotFoundException e) {
            AppLogger.logException("exception", e);
        }

    }

    /**
     * @throws java.sql.SQLException
     * @return 最后一条message
     */
    public IMUserChatMessage queryLastMessage(final long userId, final long toServerId) throws SQLException {
        // Returns the newest non-deleted message between two users, in either direction. Ordering
        // is by `order_by`, then id, both descending. Returns null when there is none or the DAO
        // is missing.
        GenericRawResults<IMUserChatMessage> rawResults = null;
        try {

            // Column order here is fixed. The `type` array and the `mapRow` indices below depend
            // on it, so adding or moving a column requires changing all three together.
            String sql = "SELECT `f_from`,`f_to`,`msg_server_id`,`send_status`,`content_type`, `created_time`,`txt_content`,`id`,`order_by`,`chat_content_blob` FROM `t_user_chat_message` " + " WHERE ((`is_delete` = 'NO' AND (`own_id` = ? AND `client_id` = ? ) ) " + " AND ((`f_from` = ? AND `f_to` = ? ) OR (`f_from` = ? AND `f_to` = ? ) ) ) " + " ORDER BY `order_by` DESC,id desc LIMIT 1";

            // The argument order follows the placeholders: owner, client, then userId→toServerId
            // and toServerId→userId for the two directions.
            final String[] args = {String.valueOf(ApplicationUtils.getServerId()),// oid
                    String.valueOf(ApplicationUtils.getDid()),
                    String.valueOf(userId), String.valueOf(toServerId), String.valueOf(toServerId), String.valueOf(userId),};
            // `send_status` is read as an enum ordinal (Integer), and `content_type` as the enum
            // name (String).
            DataType[] type = {DataType.LONG, DataType.LONG, DataType.LONG, DataType.ENUM_INTEGER, DataType.ENUM_STRING, DataType.LONG, DataType.STRING, DataType.INTEGER, DataType.LONG, DataType.BYTE_ARRAY};

            RawRowObjectMapper mapper = new RawRowObjectMapper() {

                @Override
                public Object mapRow(String[] columnNames, DataType[] dataTypes, Object[] objects) throws SQLException {
                    return mapRowInternal(columnNames, dataTypes, objects);
                }

                public IMUserChatMessage mapRowInternal(String[] columns, DataType[] types, Object[] mapRow) throws SQLException {
                    IMUserChatMessage imUserChatMessage = new IMUserChatMessage();
                    long from = (Long) mapRow[0];
                    // A contact is looked up only for the side that is not the current user. The
                    // current user's side stays null.
                    if (from != ApplicationUtils.getServerId()) {
                        imUserChatMessage.from = new ContactDaoImpl().getFirstByServerId(from);
                    }
                    long to = (Long) mapRow[1];
                    if (to != ApplicationUtils.getServerId()) {
                        imUserChatMessage.to = new ContactDaoImpl().getFirstByServerId(to);
                    }
                    imUserChatMessage.msgServerId = (Long) mapRow[2];
                    // The stored ordinal indexes `SendStatus.values()`. Negative values leave the
                    // status unset.
                    int ststus = (Integer) mapRow[3];
                    if (ststus >= 0) {
                        imUserChatMessage.sendStatus = SendStatus.values()[ststus];
                    }
                    String con = (String) mapRow[4];
                    if (!TextUtils.isEmpty(con)) {
                        // An empty content type is skipped instead of passed to `valueOf`, which
                        // rejects unknown names.
                        imUserChatMessage.contentType = IMContentType.valueOf(con);
                    }
                    imUserChatMessage.createdTime = (Long) mapRow[5];
                    imUserChatMessage.txtContent = (String) mapRow[6];

                    Integer primaryKey = (Integer) mapRow[7];
                    imUserChatMessage.id = primaryKey;

                    Long orderBy = (Long) mapRow[8];
                    imUserChatMessage.orderBy = orderBy;

                    /**对java对象进行BLOB字段的反序列化*/
                    byte[] chatContentBlob = (byte[]) mapRow[9];
                    imUserChatMessage.chatContentBlob = chatContentBlob;
                    // Only a non-empty blob is decoded, so messages without contents keep an
                    // untouched `contents` field.
                    if (imUserChatMessage.chatContentBlob != null && imUserChatMessage.chatContentBlob.length > 0) {
                        decodeChatContentBlob(imUserChatMessage);
                    }

                    return imUserChatMessage;
                }
            };
            Dao<IMUserChatMessage, Integer> dao = (Dao<IMUserChatMessage, Integer>) DaoResolver.daoFor(IMUserChatMessage.class);
            if (null == dao) {
                AppLogger.error("error", "dao is null");
                return null;
            }
            IMUserChatMessage lastMessage = null;
            rawResults = dao.queryRaw(sql, type, mapper, args);
            // At most one row is expected because of LIMIT 1, and only the first is taken.
            for (IMUserChatMessage message : rawResults) {
                lastMessage = message;
                break;
            }
            return lastMessage;
        } finally {
            // The raw results are closed in `finally`, so the underlying cursor is released on
            // both return and exception.
            if (null != rawResults) {
                try {
                    rawResults.close();
                } catch (Exception e) {
                    AppLogger.logException("exception", e);
                }
            }
        }
    }

    /**
     * Prepares query results for display. A SENDING message that `DaoUtils.isSendExpired`
     * considers expired is shown as FAILURE. This is changed only on the object, not written back.
     * Each message's blob is then decoded.
     */
    private void prepareMessages(List<IMUserChatMessage> items) {
        for (IMUserChatMessage chatMessage : items) {
            if (chatMessage != null) {
                if (DaoUtils.isSendExpired(chatMessage.sendStatus, chatMessage.createdTime)) {
                    chatMessage.sendStatus = SendStatus.FAILURE;
                }
                decodeChatContent(chatMessage);
            }
        }
    }

    /**
     * Same decoding as `decodeChatContentBlob`, but any exception is caught and logged, leaving
     * `contents` unchanged.
     */
    private void decodeChatContent(IMUserChatMessage imMessage) {
        if (imMessage == null) {
            return;
        }
        byte[] chatContentBlob = imMessage.chatContentBlob;
        try {
            List<IMChatContent> imChatContents = new ArrayList<IMChatContent>();
            List<Object> list = null;
            list = (List<Object>) DatabaseUtils.deserializeList(chatContentBlob);
            if (list != null) {
                com.garsadex.pocket.model.pojo.IMChatContent old = new com.garsadex.pocket.model.pojo.IMChatContent();
                for (int i = 0; i < list.size(); i++) {
                    Object object = list.get(i);
                    if (object instanceof com.garsadex.pocket.model.pojo.IMChatContent) {
                        com.garsadex.pocket.model.pojo.IMChatContent oldContent = (com.garsadex.pocket.model.pojo.IMChatContent) object;
                        imChatContents.add(old.model_IMChatContentTo_im_ImChatContent(oldContent));
                    } else {
                        IMChatContent imChatContent = (IMChatContent) object;
                        imChatContents.add(imChatContent);
                    }
                }
                imMessage.contents = imChatContents;
            }
        } catch (Exception e) {
            AppLogger.logException("exception", e);
        }
    }

    /**
     * 查询与某用户之间的聊天消息，按照order_by排序
     *
     * @param offset
     * @param limit
     * @return
     * @throws java.sql.SQLException
     */
    public List<IMUserChatMessage> queryMessagesBefore(final long uid, final long offset, final long limit) throws SQLException {
        // Pages backward through the conversation with `uid`. A non-positive uid gives an empty
        // list.
        if (uid <= 0) {
            return new ArrayList<IMUserChatMessage>();
        }
        // A missing DAO gives an empty list rather than null.
        Dao<IMUserChatMessage, Integer> dao = getDao();
        if (null == dao) {
            AppLogger.error("error", "dao is null");
            return new ArrayList<IMUserChatMessage>();
        }
        List<IMUserChatMessage> items = new ArrayList<>();

        QueryBuilder<IMUserChatMessage, Integer> qb = dao.queryBuilder();
        Where<IMUserChatMessage, Integer> where = qb.where();
        where.eq("f_from", uid).or().eq("f_to", uid);
        where.and();
        where.eq("is_delete", IsDelete.NO);
        DaoUtils.addOwnerClientFilter(where);
        // Newest first, with `order_by` then id, so `offset` counts back from the newest message.
        // Example: offset 0, limit 20 gives the 20 newest rows. Offset 20 gives the 20 before
        // them.
        qb.orderBy("order_by", false);
        qb.orderBy("id", false);
        qb.limit(limit);
        qb.offset(offset);
        items = qb.query();
        if (null == items) {
            items = new ArrayList<IMUserChatMessage>();
        }
        prepareMessages(items);

        // The page is reversed into oldest-first order for display.
        Collections.reverse(items);

        return items;
    }

    /**
     * Resolves the ORMLite DAO for chat messages. It may return null, and callers here check for
     * that.
     */
    private Dao<IMUserChatMessage, Integer> getDao() throws SQLException {
        return (Dao<IMUserChatMessage, Integer>) DaoResolver.daoFor(IMUserChatMessage.class);
    }

    /**
     * 查询与某用户之间id大于指定id的聊天消息
     *
     * @param fromId
     * @return
     * @throws java.sql.SQLException
     */
    public List<IMUserChatMessage> queryMessagesAfterId(int fromId, final long uid) throws SQLException {
        // Returns every non-deleted message in the conversation with `uid` whose id is strictly
        // greater than `fromId`, oldest first, with no limit. A non-positive uid gives an empty
        // list.
        if (uid <= 0) {
            return new ArrayList<IMUserChatMessage>();
        }
        Dao<IMUserChatMessage, Integer> dao = getDao();
        if (null == dao) {
            AppLogger.error("error", "dao is null");
            return new ArrayList<IMUserChatMessage>();
        }
        List<IMUserChatMessage> items = new ArrayList<>();

        QueryBuilder<IMUserChatMessage, Integer> qb = dao.queryBuilder();
        Where<IMUserChatMessage, Integer> where = qb.where();
        where.eq("f_from", uid).or().eq("f_to", uid);
        where.and();
        where.gt("id", fromId);
        where.and();
        where.eq("is_delete", IsDelete.NO);
        DaoUtils.addOwnerClientFilter(where);
        qb.orderBy("order_by", false);
        qb.orderBy("id", false);

        items = qb.query();
        if (null == items) {
            items = new ArrayList<IMUserChatMessage>();
        }
        prepareMessages(items);

        Collections.reverse(items);

        return items;

    }

    /**
     * Returns up to `limit` picture messages between `relId` and `selfId` (either direction)
     * positioned before `offset` in `order_by`, oldest first. `inclusive` decides whether
     * `order_by == offset` is included. A negative limit means no limit. Example: rows at 90, 95
     * and 100, offset 100, exclusive, limit 2 → rows 95 and 90 are taken, and the result is [90,
     * 95].
     */
    public List<IMUserChatMessage> queryPicturesBefore(long relId, long selfId, long offset, int limit, boolean inclusive) throws SQLException {
        Dao<IMUserChatMessage, Integer> dao = (Dao<IMUserChatMessage, Integer>) DaoResolver.daoFor(IMUserChatMessage.class);
        if (null == dao) {
            AppLogger.error("error", "dao is null");
            return new ArrayList<>();
        }
        QueryBuilder<IMUserChatMessage, Integer> qb = dao.queryBuilder();
        Where<IMUserChatMessage, Integer> where = qb.where();
        // Each direction is built on the same `where` and then joined with OR.
        Where<IMUserChatMessage, Integer> item1 = where.eq("f_from", relId).and().eq("f_to", selfId);
        Where<IMUserChatMessage, Integer> item2 = where.eq("f_from", selfId).and().eq("f_to", relId);
        where.or(item1, item2);
        where.and();
        where.eq("content_type", IMContentType.PICTURE);
        where.and();
        where.eq("is_delete", IsDelete.NO);
        DaoUtils.addOwnerClientFilter(where);
        where.and();
        if (inclusive) {
            where.le("order_by", offset);
        } else {
            where.lt("order_by", offset);
        }
        // Taking the newest first and reversing afterwards makes the limit keep the pictures
        // nearest to `offset`.
        qb.orderBy("order_by", false);
        if (limit >= 0) {
            qb.limit((long) limit);
        }
        List<IMUserChatMessage> items = qb.query();
        if (null == items) {
            items = new ArrayList<>();
        }

        prepareMessages(items);
        Collections.reverse(items);

        return items;
    }

    /**
     * 本地查询order_by在offset之后的关联图片
     */
    public List<IMUserChatMessage> queryPicturesAfter(long relId, long selfId, long offset, int limit, boolean inclusive) throws SQLException {
        // Mirror of `queryPicturesBefore`. It looks at pictures at or after `offset`, sorted
        // ascending so the limit keeps the nearest ones, and needs no reversal.
        Dao<IMUserChatMessage, Integer> dao = (Dao<IMUserChatMessage, Integer>) DaoResolver.daoFor(IMUserChatMessage.class);
        if (null == dao) {
            AppLogger.error("error", "dao is null");
            return new ArrayList<>();
        }
        QueryBuilder<IMUserChatMessage, Integer> qb = dao.queryBuilder();
        Where<IMUserChatMessage, Integer> where = qb.where();
        Where<IMUserChatMessage, Integer> item1 = where.eq("f_from", relId).and().eq("f_to", selfId);
        Where<IMUserChatMessage, Integer> item2 = where.eq("f_from", selfId).and().eq("f_to", relId);
        where.or(item1, item2);
        where.and();
        where.eq("content_type", IMContentType.PICTURE);
        where.and();
        where.eq("is_delete", IsDelete.NO);
        DaoUtils.addOwnerClientFilter(where);
        where.and();
        if (inclusive) {
            where.ge("order_by", offset);
        } else {
            where.gt("order_by", offset);
        }
        qb.orderBy("order_by", true);
        if (limit >= 0) {
            qb.limit((long) limit);
        }
        List<IMUserChatMessage> items = qb.query();
        if (null == items) {
            items = new ArrayList<>();
        }

        prepareMessages(items);

        return items;
    }

    /**
     * Returns the largest `order_by` among the rows between the two users. Deleted rows are
     * included, because the delete flag is not filtered. Returns 0 when the pair has no rows and
     * -1 when the DAO is missing.
     */
    public long getMaxOrderBy(final long from, final long to) throws SQLException {
        Dao<IMUserChatMessage, Integer> dao = (Dao<IMUserChatMessage, Integer>) DaoResolver.daoFor(IMUserChatMessage.class);
        if (null == dao) {
            AppLogger.error("error", "dao is null");
            return -1;
        }
        QueryBuilder<IMUserChatMessage, Integer> qb = dao.queryBuilder();
        Where<IMUserChatMessage, Integer> where = qb.where();
        Where<IMUserChatMessage, Integer> item1 = where.eq("f_from", from).and().eq("f_to", to);
        Where<IMUserChatMessage, Integer> item2 = where.eq("f_from", to).and().eq("f_to", from);
        where.or(item1, item2);
        DaoUtils.addOwnerClientFilter(where);

        // Only `order_by` is selected, so the returned object has just that field filled.
        qb.selectColumns("order_by");
        qb.orderBy("order_by", false);
        final IMUserChatMessage imUserChatMessage = ModelUtil.queryFirst(qb);
        return imUserChatMessage == null ? 0 : imUserChatMessage.orderBy;
    }

    /**
     * 发送消息，发送前先以发送中状态保存到本地
     *
     * @param request
     * @param callback
     */
    public void sendMessage(final ImPostUserMsgReq request, Callback callback) {
        // With no network, the message is saved straight away with FAILURE status and its row id
        // is recorded. The callback then receives the no-network error, and nothing is sent. If
        // the save throws, the id stays as it was.
        if (!NetChangeReciver.isNetworkAvailable()) {
            try {
                request.msg.sendStatus = SendStatus.FAILURE;
                int local = this.insertMessage(request.msg);
                request.msg.setId(local);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            CallbackUtils.noNetErrorCallback(callback);
            return;
        }

        long orderBy = request.msg.orderBy;
        long from = request.msg.from.serverId;
        long to = request.msg.to.serverId;
        // A message without a position takes the conversation's current maximum `order_by`.
        // Queries here order ties by id.
        if (orderBy == 0) {
            try {
                request.msg.orderBy = getMaxOrderBy(from, to);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        //先以SENDING状态存入本地，发送结果返回后再更新状态
        markSending(request);
        // The callback keeps the request, so the reply can update the same message object and its
        // row.
        SendMessageCallback messageCallback = new SendMessageCallback();
        messageCallback.request = request;
        messageCallback.callback = callback;
        // The reply arrives through `SendMessageCallback`, which writes SUCCESS or FAILURE onto
        // the row saved by `markSending`.
        ImProtobufApi.sendUserMessageAsync(request, messageCallback);

    }

    /**
     * 发送消息，成功后保存到本地
     *
     * @param request
     * @param callback
     * @throws IOException
     */
    public void sendMessageAndStore(ImPostUserMsgReq request, Callback callback) throws IOException {
        // Sends without saving first. `SendUserMessageCallback` stores the message only when the
        // server reports success. Errors are forwarded without any local row being written.
        SendUserMessageCallback messageCallback = new SendUserMessageCallback();
        messageCallback.request = request;
        messageCallback.callback = callback;
        ImProtobufApi.sendUserMessage(request, messageCallback);
    }

    public void sendMessageMaybeDirect(ImPostUserMsgReq request, Callback callback, boolean direct) throws IOException {
        // False takes the path that stores a SENDING row first. True skips that step.
        if (!direct) {
            this.sendMessage(request, callback);
        } else {
            this.sendMessageDirect(request, callback);
        }
    }

    /**
     * Like `sendMessage` but without the `order_by` fill-in and without the SENDING pre-save. The
     * same `SendMessageCallback` still handles the reply.
     */
    public void sendMessageDirect(ImPostUserMsgReq request, Callback callback) throws IOException {
        // 没有网络
        if (!NetChangeReciver.isNetworkAvailable()) {

            try {
                request.msg.sendStatus = SendStatus.FAILURE;
                int local = this.insertMessage(request.msg);
                request.msg.setId(local);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            CallbackUtils.noNetErrorCallback(callback);
            return;
        }

        SendMessageCallback messageCallback = new SendMessageCallback();
        messageCallback.request = request;
        messageCallback.callback = callback;
        ImProtobufApi.sendUserMessageAsync(request, messageCallback);
    }

    /**
     * Requests upload information for the first content entry's original picture. An empty path
     * immediately delivers an empty `CallbackInfo`. Otherwise the file hash is computed natively,
     * stored on the content, and sent along with the size parsed from the content's JSON text.
     */
    public void uploadPicture(final ImPostUserMsgReq request, final Callback callback) {
        IMChatContent chatContent = request.msg.contents.get(0);
        final String path = chatContent.originalPicturePath;
        if (TextUtils.isEmpty(path)) {
            callback.deliver(new CallbackInfo());
            return;
        }
        File file = new File(path);
        MOA_JNI moa_jni = new MOA_JNI();
        // The hash is written into `attachHashCode`, so it is kept with the message content when
        // it is next saved.
        final String hash = moa_jni.getFileHash(file.getAbsolutePath());
        chatContent.attachHashCode = hash;
        // The content's text field carries JSON that holds the picture's size and details, passed
        // on to the upload request.
        ImJsonParser.ImPictureOrFile imPictureOrFile = new Gson().fromJson(chatContent.text, ImJsonParser.ImPictureOrFile.class);
        try {
            // Both outcomes are forwarded to the caller unchanged. An error is logged first,
            // together with the hash.
            FileProtobuf.requestUploadInfo(hash, imPictureOrFile.size, imPictureOrFile, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    if (info.error == true) {
                        AppLogger.error(TAG, "send picture message:" + request.msg + "  requestToken fail, hash:" + hash);
                        callback.deliver(info);
                    } else {
                        callback.deliver(info);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while starting the request becomes a generic error callback.
            CallbackUtils.errorCallback(callback);
        }
        return;

    }

    /**
     * 将消息先以SENDING状态保存到本地，并记录本地id
     *
     * @param request
     */
    public void markSending(ImPostUserMsgReq request) {
        // Saves the message as SENDING and records its local id on the request. The send
        // callback's later `insertMessage` then finds this row by id and updates it. A failed save
        // is only logged and the id stays unset.
        request.msg.sendStatus = SendStatus.SENDING;//先保存本地一条正在发送的消息，发送成功后置为SUCCESS，失败则置为FAILURE
        try {
            int local = this.insertMessage(request.msg);//先保存到本地并记录本地id
            request.msg.setId(local);
        } catch (SQLException e) {
            AppLogger.logException("exception", e);
        }

    }

    /**
     * Reply handler for `sendMessageAndStore`. On success it saves the message with its new server
     * id. On any failure it reports an error without touching the database.
     */
    class SendUserMessageCallback implements Callback {

        /**
         * The request being sent. Its `msg` is updated and saved on success.
         */
        public ImPostUserMsgReq request;

        /**
         * The caller's callback that receives the final result.
         */
        public Callback callback;

        @SuppressWarnings("unchecked")
        @Override
        public <T> void deliver(CallbackInfo<T> info) {
            try {
                // A null or error reply is passed on unchanged.
                if (info == null || info.error == true) {
                    callback.deliver(info);
                } else {

                    // A successful reply must carry a `ModuleRef`. A missing payload is reported
                    // as a failure.
                    Object obj = info.data;
                    if (obj == null) {
                        notifyFailure();
                        return;
                    }

                    ModuleRef moduleRef = (ModuleRef) obj;
                    if (moduleRef == null) {
                        notifyFailure();
                        return;
                    }

                    // `moduleId` 1 counts as success, and any other value is reported as a
                    // failure.
                    int moduleId = moduleRef.moduleId;
                    IMUserChatMessage msg = request.msg;

                    if (moduleId == 1) {
                        // 发送成功
                        long id = moduleRef.subId;
                        // The server's `subId` becomes both the server id and the sort position,
                        // so the message sorts by server order.
                        msg.sendStatus = SendStatus.SUCCESS;
                        msg.msgServerId = id;
                        msg.orderBy = id;

                        // `insertMessage` creates or updates the row, and the resulting local id
                        // is set on the message.
                        int local = IMUserMessageDaoImpl.this.insertMessage(msg);
                        CallbackInfo<IMUserChatMessage> newTmpInfo = new CallbackInfo<IMUserChatMessage>();
                        msg.setId(local);

                        newTmpInfo.data = msg;
                        // A group sync check with the new server id runs only after a successful
                        // save. The message is delivered to the caller either way.
                        if (local > 0) {
                            ImSyncHandler.checkGroupSync(id);
                            callback.deliver(newTmpInfo);
                        } else {
                            // insert newMessage failure
                            AppLogger.error(TAG, "SendUserMessageCallback: insertOrUpdate failure ");
                            callback.deliver(newTmpInfo);
                        }

                    } else {
                        // 其他异常
                        notifyFailure();
                    }
                }
            } catch (SQLException e) {
                // A database error during saving is reported as a failure.
                e.printStackTrace();
                notifyFailure();
            }
        }

        /**
         * Delivers an error result with no data.
         */
        public void notifyFailure() {
            CallbackInfo<IMUserChatMessage> newTmpInfo = new CallbackInfo<IMUserChatMessage>();
            newTmpInfo.error = true;
            callback.deliver(newTmpInfo);
        }
    }

    /**
     * Reply handler for `sendMessage` and `sendMessageDirect`. It resolves the row saved
     * beforehand: SUCCESS with the server id, or FAILURE through `insertFailed`.
     */
    class SendMessageCallback implements Callback {

        /**
         * The request being sent. Its `msg` carries the local id set by `markSending`.
         */
        public ImPostUserMsgReq request;

        /**
         * The caller's callback that receives the final result.
         */
        public Callback callback;

        @SuppressWarnings("unchecked")
        @Override
        public <T> void deliver(CallbackInfo<T> info) {
            try {
                // Error reply. With error code 2 the row stays as it was (SENDING for a pre-saved
                // message). Any other code marks it failed. The original info is then forwarded.
                if (info == null || info.error == true) {
                    //错误码为2时不标记为发送失败
                    if (info != null && info.errorCode != 2) {
                        insertFailed(request.msg);
                    }
                    callback.deliver(info);
                } else {

                    // A missing payload marks the row failed and reports an error.
                    Object obj = info.data;
                    if (obj == null) {
                        insertFailed(request.msg);
                        notifyFailure();
                        return;
                    }

                    ModuleRef moduleRef = (ModuleRef) obj;
                    if (moduleRef == null) {
                        insertFailed(request.msg);
                        notifyFailure();
                        return;
                    }

                    int moduleId = moduleRef.moduleId;
                    IMUserChatMessage msg = request.msg;

                    // `moduleId` 1 counts as success.
                    if (moduleId == 1) {
                        // 发送成功
                        long id = moduleRef.subId;
                        // The server's `subId` becomes both the server id and the sort position.
                        msg.sendStatus = SendStatus.SUCCESS;
                        msg.msgServerId = id;
                        msg.orderBy = id;

                        // Finds the pre-saved row, first by server id and then by local id, and
                        // updates it to SUCCESS. Without a matching row, a new one is created.
                        int local = IMUserMessageDaoImpl.this.insertMessage(msg);
                        CallbackInfo<IMUserChatMessage> newTmpInfo = new CallbackInfo<IMUserChatMessage>();
                        msg.setId(local);
                        newTmpInfo.data = msg;
                        // Only a successful save triggers the group sync check. The caller
                        // receives the message in both cases.
                        if (local > 0) {
                            ImSyncHandler.checkGroupSync(id);
                            callback.deliver(newTmpInfo);
                        } else {
                            //dao保存失败, 也不当做一条新添消息被同步
                            callback.deliver(newTmpInfo);
                        }

                    } else {
                        // 其他异常
                        insertFailed(msg);
                        // Any other `moduleId` marks the row failed and reports an error.
                        notifyFailure();
                    }
                }
            } catch (SQLException e) {
                // A database error is printed and reported as a failure.
                e.printStackTrace();
                notifyFailure();
            }
        }

        /**
         * Delivers an error result with no data.
         */
        public void notifyFailure() {
            CallbackInfo<IMUserChatMessage> newTmpInfo = new CallbackInfo<IMUserChatMessage>();
            newTmpInfo.error = true;
            callback.deliver(newTmpInfo);
        }
    }

    /**
     * 插入发送失败状态的消息
     *
     * @param msg
     * @return
     * @throws java.sql.SQLException
     */
    public synchronized long insertFailed(IMUserChatMessage msg) throws SQLException {
        // Sets FAILURE and updates the row by the message's id. Returns `updateMessage`'s result
        // (id, 1, or -1) widened to long.
        msg.sendStatus = SendStatus.FAILURE;
        return updateMessage(msg);
    }

    /**
     * 根据服务器消息id查询本地消息数据
     *
     * @return
     */
    public IMUserChatMessage queryByMsgServerId(long msgServerId) throws SQLException {
        // Returns the first row with this server id for the current owner/client, including
        // soft-deleted rows. Returns null when there is no row or no DAO.
        Dao<IMUserChatMessage, Integer> dao = (Dao<IMUserChatMessage, Integer>) DaoResolver.daoFor(IMUserChatMessage.class);
        if (null == dao) {
            return null;
        }
        QueryBuilder<IMUserChatMessage, Integer> db = dao.queryBuilder();
        Where<IMUserChatMessage, Integer> where = db.where();
        where.eq("msg_server_id", msgServerId);
        DaoUtils.addOwnerClientFilter(where);
        return ModelUtil.queryFirst(db);
    }

    /**
     * 从本地查询多条消息
     */
    public List<IMUserChatMessage> queryByMsgServerIds(Iterable<Long> msgServerIds) throws SQLException {
        // Rows for any of the given server ids within the current owner/client, deleted ones
        // included. Returns null when the DAO is missing.
        Dao<IMUserChatMessage, Integer> dao = (Dao<IMUserChatMessage, Integer>) DaoResolver.daoFor(IMUserChatMessage.class);
        if (null == dao) {
            return null;
        }
        QueryBuilder<IMUserChatMessage, Integer> db = dao.queryBuilder();
        Where<IMUserChatMessage, Integer> where = db.where();
        where.in("msg_server_id", msgServerIds);
        DaoUtils.addOwnerClientFilter(where);
        return db.query();
    }

    /**
     * 根据消息id查询本地消息数据
     *
     * @param id
     * @return
     * @throws java.sql.SQLException
     */
    public IMUserChatMessage queryById(int id) throws SQLException {
        // Looks up by primary key without the owner/client or delete filters. `insertMessage` and
        // `deleteByIds` rely on this to see any row with that id.
        Dao<IMUserChatMessage, Integer> dao = (Dao<IMUserChatMessage, Integer>) DaoResolver.daoFor(IMUserChatMessage.class);
        if (null == dao) {
            AppLogger.error("error", "dao is null");
            return null;
        }
        QueryBuilder<IMUserChatMessage, Integer> db = dao.queryBuilder();
        db.where().eq("id", id);

        IMUserChatMessage imUserChatMessage = ModelUtil.queryFirst(db);

        return imUserChatMessage;
    }


    /**
     * 根据消息id查询本地消息数据
     *
     * @param id
     * @return
     * @throws java.sql.SQLException
     */
    public IMUserChatMessage queryByIdFiltered(int id) throws SQLException {
        // Same id lookup as `queryById`, but limited to the current owner/client.
        Dao<IMUserChatMessage, Integer> dao = (Dao<IMUserChatMessage, Integer>) DaoResolver.daoFor(IMUserChatMessage.class);
        if (null == dao) {
            AppLogger.error("error", "dao is null");
            return null;
        }
        QueryBuilder<IMUserChatMessage, Integer> db = dao.queryBuilder();
        Where<IMUserChatMessage, Integer> where = db.where();
        where.eq("id", id);
        DaoUtils.addOwnerClientFilter(where);

        IMUserChatMessage imUserChatMessage = ModelUtil.queryFirst(db);

        return imUserChatMessage;
    }

    /**
     * Rows for the given ids within the current owner/client, deleted ones included. Returns null
     * when the DAO is missing.
     */
    public List<IMUserChatMessage> queryByIds(Iterable<Integer> ids) throws SQLException {
        Dao<IMUserChatMessage, Integer> dao = (Dao<IMUserChatMessage, Integer>) DaoResolver.daoFor(IMUserChatMessage.class);
        if (null == dao) {
            AppLogger.error("error", "dao is null");
            return null;
        }
        QueryBuilder<IMUserChatMessage, Integer> qb = dao.queryBuilder();
        Where<IMUserChatMessage, Integer> where = qb.where();
        where.in("id", ids);
        DaoUtils.addOwnerClientFilter(where);
        List<IMUserChatMessage> items = null;
        items = qb.query();
        return items;
    }

    /**
     * Finds the current user's outgoing messages by the sequence numbers assigned in
     * `insertMessage3`.
     */
    public List<IMUserChatMessage> queryBySendToServerIds(final Iterable<Long> sendToServerIds) throws SQLException {
        Dao<IMUserChatMessage, Integer> dao = (Dao<IMUserChatMessage, Integer>) DaoResolver.daoFor(IMUserChatMessage.class);
        if (null == dao) {
            AppLogger.error(TAG, "dao is null");
            return null;
        }
        QueryBuilder<IMUserChatMessage, Integer> db = dao.queryBuilder();
        Where<IMUserChatMessage, Integer> where = db.where();
        where.in("send_to_server_id", sendToServerIds).and().eq("f_from", MoaApplication.getInstance2().getCurrentUserId());
        DaoUtils.addOwnerClientFilter(where);

        return db.query();
    }

    /**
     * Lists the peers the current user has sent non-deleted messages to. Grouping by sender and
     * recipient, with the sender fixed to the current user, gives one row per recipient, and the
     * mapper returns only `f_to`.
     */
    public List<Long> listConversationPairs() throws SQLException {
        GenericRawResults<Long> rawResults = null;
        String sql = "SELECT `f_from`,`f_to`  FROM `t_user_chat_message` " +
                " WHERE `is_delete` = 'NO' AND `own_id` = ? AND `client_id` = ? " + "   AND `f_from` = ?  " + " group by `f_from`,`f_to`";
        // The current server id fills both the owner placeholder and the sender placeholder.
        final String[] args = {String.valueOf(ApplicationUtils.getServerId()),
                String.valueOf(ApplicationUtils.getDid()),
                String.valueOf(ApplicationUtils.getServerId())};
        DataType[] type = {DataType.LONG, DataType.LONG};

        RawRowObjectMapper mapper = new RawRowObjectMapper() {

            @Override
            public Object mapRow(String[] columnNames, DataType[] dataTypes, Object[] objects) throws SQLException {
                return mapRowInternal(columnNames, dataTypes, objects);
            }

            public Long mapRowInternal(String[] columns, DataType[] types, Object[] mapRow) throws SQLException {
                return (Long) mapRow[1];
            }
        };
        try {
            Dao<IMUserChatMessage, Integer> dao = (Dao<IMUserChatMessage, Integer>) DaoResolver.daoFor(IMUserChatMessage.class);
            if (dao == null) {
                AppLogger.error(TAG, "dao is null");
                return new ArrayList<Long>();
            }
            rawResults = dao.queryRaw(sql, type, mapper, args);
            ArrayList<Long> daoList = new ArrayList<Long>();
            for (Long message : rawResults) {
                if (message != null) {
                    daoList.add(message);
                }
            }
            return daoList;
        } finally {
            if (null != rawResults) {
                try {
                    rawResults.close();
                } catch (Exception e) {
                    AppLogger.logException("exception", e);
                }
            }
        }
    }

    /**
     * For each read receipt, marks the current user's outgoing messages to `chatSid` as read by
     * the other side. Only messages with a server id above 0 and at most `readMsgId` that are not
     * yet marked are affected. Returns the count from the last receipt processed, -1 for an empty
     * iterable, or 0 without a DAO.
     */
    public int markOtherSideRead(Iterable<OtherSideReadStatusVo> discardMessages) throws SQLException {
        int ret = -1;
        try {

            Dao<IMUserChatMessage, Integer> dao = (Dao<IMUserChatMessage, Integer>) DaoResolver.daoFor(IMUserChatMessage.class);
            if (null == dao) {
                AppLogger.error(TAG, "dao is null");
                return 0;
            }

            for (OtherSideReadStatusVo vo : discardMessages) {
                long fromUserServerId = vo.chatSid;
                long readMsgServerId = vo.readMsgId;

                // A new update builder is made for each receipt, so the conditions do not carry
                // over between iterations.
                UpdateBuilder<IMUserChatMessage, Integer> db = dao.updateBuilder();
                Where<IMUserChatMessage, Integer> where = db.where();
                where.eq("f_to", fromUserServerId);
                where.and();
                where.eq("f_from", MoaApplication.getInstance2().getCurrentUserId());
                where.and();
                where.le("msg_server_id", readMsgServerId);
                where.and().gt("msg_server_id", 0);
                where.and().eq("other_side_is_read", false);
                DaoUtils.addOwnerClientFilter(where);

                db.updateColumnValue("other_side_is_read", true);
                ret = db.update();
                // A zero count is logged with the receipt. This includes a receipt whose messages
                // were already marked.
                if (ret <= 0) {
                    AppLogger.error(TAG, String.format("update other read status failed, UserChatOtherSideReadStatusVo = %s", vo.toString()));
                }

            }

        } catch (Exception e) {
            // An exception stops the loop. The count from the last completed update is still
            // returned.
            AppLogger.logException(TAG, e);
        }
        return ret;
    }


    /**
     * 本地删除和from对应的普通消息
     *
     * @param msgContent 要删除的message内容
     */
    public int deleteByMatchingText(long from, String msgContent) throws SQLException {
        // Soft-deletes the non-deleted messages from `from` whose rendered text equals
        // `msgContent` exactly. All of the sender's rows are loaded, their blobs decoded, and
        // their text built by `EntityConvert`. Returns 0 when nothing is loaded.
        Dao<IMUserChatMessage, Integer> dao = (Dao<IMUserChatMessage, Integer>) DaoResolver.daoFor(IMUserChatMessage.class);
        if (null == dao) {
            AppLogger.error(TAG, "dao is null");
            return 0;
        }
        QueryBuilder<IMUserChatMessage, Integer> db = dao.queryBuilder();
        Where<IMUserChatMessage, Integer> where = db.where();
        where.eq("f_from", from);
        DaoUtils.addOwnerClientFilter(where);
        List<IMUserChatMessage> list = db.query();
        if (!CollectionUtils.isNotEmpty(list)) {
            AppLogger.error(TAG, "没有查到匹配的数据");
            return 0;
        }
        ArrayList<Integer> deleteIds = new ArrayList<Integer>();
        EntityConvert convert = new EntityConvert();
        for (IMUserChatMessage message : list) {
            if (message == null) {
                continue;
            }
            // Contents must be decoded first, because the text comparison is built from them.
            decodeChatContent(message);
            String temp = convert.messageTextContent((IMBaseChatMessage) message);
            if (temp.equals(msgContent)) {
                if (message.isDelete == IsDelete.NO) {
                    deleteIds.add(message.id);
                }
            }
        }
        // The collected ids are soft-deleted together, which also refreshes the chat cache.
        return deleteByIds(deleteIds);
    }

    /**
     * Counts non-deleted messages involving `uid` whose id is at least `id`. Example: id 10 counts
     * rows 10, 11, and so on. A non-positive uid or a negative id gives 0.
     */
    public long countMessagesSince(final long uid, final int id) throws SQLException {
        if (uid <= 0 || id < 0) {
            return 0;
        }
        Dao<IMUserChatMessage, Integer> dao = (Dao<IMUserChatMessage, Integer>) DaoResolver.daoFor(IMUserChatMessage.class);
        if (null == dao) {
            AppLogger.error("error", "dao is null");
            return 0;
        }
        QueryBuilder<IMUserChatMessage, Integer> qb = dao.queryBuilder();
        Where<IMUserChatMessage, Integer> where = qb.where();
        where.eq("f_from", uid).or().eq("f_to", uid);
        where.and();
        where.ge("id", id);
        where.and();
        where.eq("is_delete", IsDelete.NO);
        DaoUtils.addOwnerClientFilter(where);
        qb.orderBy("id", false);

        // Switches the query to COUNT, so `countOf` returns a number instead of rows.
        qb.setCountOf(true);
        return qb.countOf();
    }

    /**
     * Counts all rows, deleted ones included, per (sender, recipient) pair for the current
     * owner/client. Each result carries the sender, the recipient, the count in `version`, and a
     * direction-independent name.
     */
    public List<NamedIdVersionVo> listConversationCounts() throws SQLException {
        String CACHED_LIST_CONVERSATION_COUNTS_SQL = "select ucm.f_from,ucm.f_to,count(*) as count from t_user_chat_message as ucm" + " where ucm.own_id = ? " + " AND ucm.client_id = ? " + " group by ucm.f_from,ucm.f_to";
        GenericRawResults<NamedIdVersionVo> rawResults = null;
        final String[] arg = {String.valueOf(ApplicationUtils.getServerId()), String.valueOf(ApplicationUtils.getDid())};
        // Column types in order: sender, recipient, then the count.
        final DataType[] type = new DataType[]{DataType.LONG, DataType.LONG, DataType.INTEGER};

        Dao<IMUserChatMessage, Integer> dao = (Dao<IMUserChatMessage, Integer>) DaoResolver.daoFor(IMUserChatMessage.class);
        if (null == dao) {
            AppLogger.error("error", "dao is null");
            return new ArrayList<NamedIdVersionVo>(0);

        }
        RawRowObjectMapper mapper = new RawRowObjectMapper() {
            @Override
            public Object mapRow(String[] strings, DataType[] dataTypes, Object[] objects) throws SQLException {
                return mapRowInternal(strings, dataTypes, objects);
            }

            public NamedIdVersionVo mapRowInternal(String[] columns, DataType[] types, Object[] mapRow) throws SQLException {

                NamedIdVersionVo namedIdVersionVo = new NamedIdVersionVo();
                Long from = (Long) mapRow[0];
                if (from != null) {
                    namedIdVersionVo.extraSid = from;
                }
                Long to = (Long) mapRow[1];
                if (to != null) {
                    namedIdVersionVo.targetId = to;
                }
                Integer sum = (Integer) mapRow[2];
                if (sum != null) {
                    namedIdVersionVo.version = sum;
                }
                // The smaller id is written first, so both directions get the same name. Example:
                // 42→7 and 7→42 are both named "742".
                if (namedIdVersionVo.extraSid < namedIdVersionVo.targetId) {
                    namedIdVersionVo.name = String.format(Locale.getDefault(), "%d%d", namedIdVersionVo.extraSid, namedIdVersionVo.targetId);
                } else {
                    namedIdVersionVo.name = String.format(Locale.getDefault(), "%d%d", namedIdVersionVo.targetId, namedIdVersionVo.extraSid);
                }
                return namedIdVersionVo;

            }
        };

        try {
            rawResults = dao.queryRaw(CACHED_LIST_CONVERSATION_COUNTS_SQL, type, mapper, arg);
            List<NamedIdVersionVo> daoList = new ArrayList<>();
            for (NamedIdVersionVo namedIdVersionVo : rawResults) {
                if (namedIdVersionVo != null) {
                    daoList.add(namedIdVersionVo);
                }
            }
            // Null rows are skipped, and the results are closed in `finally`.
            return daoList;
        } finally {
            if (null != rawResults) {
                try {
                    rawResults.close();
                } catch (Exception e) {
                    AppLogger.logException("exception", e);
                }
            }
        }
    }

    /**
     * 查询两个用户之间按order_by倒序排列的第offset条消息
     *
     * @param toServerId
     * @return 找不到时返回null
     * @throws java.sql.SQLException
     */
    public IMUserChatMessage queryMessageAtOffset(final long fromServerId, final long toServerId, final int offset) throws SQLException {
        // Returns the message at position `offset` (counted from 0) between two users, newest
        // first by `order_by` then id, deleted rows included. Example: offset 0 is the newest and
        // offset 2 the third newest. Only the sender id, a bare recipient contact and the server
        // id are filled in. Returns null when there is no such row.
        GenericRawResults<IMUserChatMessage> rawResults = null;
        try {

            // The offset is bound as the last placeholder, after the owner, the client and both
            // directions.
            String sql = "SELECT `f_from`,`f_to`,`msg_server_id` FROM `t_user_chat_message` " +
                    " WHERE (`own_id` = ? AND `client_id` = ? " + "  AND ((`f_from` = ? AND `f_to` = ? ) OR (`f_from` = ? AND `f_to` = ? ) ) ) " +
                    " ORDER BY `order_by` DESC,id desc LIMIT 1 offset ? ";
            final String[] args = {String.valueOf(ApplicationUtils.getServerId()),
                    String.valueOf(ApplicationUtils.getDid()),
                    String.valueOf(fromServerId), String.valueOf(toServerId), String.valueOf(toServerId), String.valueOf(fromServerId),
                    String.valueOf(offset)};
            DataType[] type = {DataType.LONG, DataType.LONG, DataType.LONG};

            RawRowObjectMapper mapper = new RawRowObjectMapper() {

                @Override
                public Object mapRow(String[] columnNames, DataType[] dataTypes, Object[] objects) throws SQLException {
                    return mapRowInternal(columnNames, dataTypes, objects);
                }

                public IMUserChatMessage mapRowInternal(String[] columns, DataType[] types, Object[] mapRow) throws SQLException {
                    IMUserChatMessage imUserChatMessage = new IMUserChatMessage();
                    Long from = (Long) mapRow[0];
                    if (from != null) {
                        imUserChatMessage.fromId = from;
                    }
                    Long to = (Long) mapRow[1];
                    if (to != null) {
                        // The recipient is a new `Contact` holding only its server id, with no
                        // lookup.
                        Contact other = new Contact();
                        other.serverId = to;
                        imUserChatMessage.to = other;
                    }
                    Long msgId = (Long) mapRow[2];
                    if (msgId != null) {
                        imUserChatMessage.msgServerId = msgId;
                    }
                    return imUserChatMessage;
                }
            };
            Dao<IMUserChatMessage, Integer> dao = (Dao<IMUserChatMessage, Integer>) DaoResolver.daoFor(IMUserChatMessage.class);
            if (null == dao) {
                AppLogger.error("error", "dao is null");
                return null;
            }
            IMUserChatMessage message = null;
            rawResults = dao.queryRaw(sql, type, mapper, args);
            // The first non-null row is the answer, since LIMIT 1 allows only one.
            for (IMUserChatMessage message2 : rawResults) {
                if (message2 != null) {
                    message = message2;
                    break;
                }
            }
            return message;
        } finally {
            if (null != rawResults) {
                try {
                    rawResults.close();
                } catch (Exception e) {
                    AppLogger.logException("exception", e);
                }
            }
        }
    }

    /**
     * 删除userid_orderby时点之前的点对点聊天消息
     *
     * @param userId_orderby
     * @param fromUserServerId
     * @param toUserServerId
     * @return
     * @throws java.sql.SQLException
     */
    public int deleteBefore(long userId_orderby, long fromUserServerId, long toUserServerId) throws SQLException {
        // Permanently removes the current owner/client's rows between the two users, in either
        // direction, whose server id is strictly below `userId_orderby`. Rows with server id 0
        // fall under any positive bound as well. Returns the delete count, or -1 without a DAO.
        Dao<IMUserChatMessage, Integer> dao = (Dao<IMUserChatMessage, Integer>) DaoResolver.daoFor(IMUserChatMessage.class);
        if (null == dao) {
            AppLogger.error("error", " dao is null");
            return -1;
        }

        DeleteBuilder<IMUserChatMessage, Integer> db = dao.deleteBuilder();
        Where<IMUserChatMessage, Integer> where = db.where();
        where.or(where.and(where.eq("f_from", fromUserServerId), where.eq("f_to", toUserServerId)), where.and(where.eq("f_from", toUserServerId), where.eq("f_to", fromUserServerId)));
        where.and();
        where.lt("msg_server_id", userId_orderby);
        DaoUtils.addOwnerClientFilter(where);

        return db.delete();
    }

    /**
     * 删除两个用户之间的本地单聊消息
     *
     * @param fromServerId
     * @param toServerId
     * @throws java.sql.SQLException
     */
    public int deleteConversation(final long fromServerId, final long toServerId) throws SQLException {
        // Permanently removes every row of the current owner/client between the two users, in
        // either direction. Returns the delete count, or -1 without a DAO.
        Dao<IMUserChatMessage, Integer> dao = (Dao<IMUserChatMessage, Integer>) DaoResolver.daoFor(IMUserChatMessage.class);
        if (null == dao) {
            AppLogger.error("error", " dao is null");
            return -1;
        }
        DeleteBuilder<IMUserChatMessage, Integer> db = dao.deleteBuilder();
        Where<IMUserChatMessage, Integer> where = db.where();
        where.or(where.and(where.eq("f_from", fromServerId), where.eq("f_to", toServerId)), where.and(where.eq("f_from", toServerId), where.eq("f_to", fromServerId)));
        DaoUtils.addOwnerClientFilter(where);
        return db.delete();
    }


}
