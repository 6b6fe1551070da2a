package com.garsadex.pocket.IM.dao;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.misc.TransactionManager;
import com.garsadex.pocket.IM.activity.ImListVO.ImType;
import com.garsadex.pocket.IM.pojo.EntityConvert;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
import com.garsadex.pocket.IM.pojo.MessageCache;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.database.DbHelperManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 消息列表缓存(t_message_cache)的读写。每个会话(私聊对方、群组、订阅号等)一行，
 * 记录最新一条消息的摘要和未读数。
 */
public class MessageCacheDaoImpl implements MessageCacheDao {

    /** The KV key: the account the table's 有人@我 flags were set for. */
    private static final String MENTIONS_OF = "message_cache_mentions_of";

    private Dao<MessageCache, Integer> getDao() throws SQLException {
        return DbHelperManager.getInstance().getMessageCacheDao();
    }

    @Override
    public int insertCache(MessageCache bean) throws SQLException {
        keepMentionsOf(bean);
        return getDao().create(bean);
    }

    @Override
    public int deleteByTypes(Iterable<ImType> types) throws SQLException {
        com.j256.ormlite.stmt.DeleteBuilder<MessageCache, Integer> db = getDao().deleteBuilder();
        db.where().in("im_type", types);
        return db.delete();
    }

    @Override
    public MessageCache findByChatId(long chatId) throws SQLException {
        return getDao().queryBuilder().where().eq("server_id", chatId).queryForFirst();
    }

    @Override
    public MessageCache findByChatIdAndType(long chatId, ImType type) throws SQLException {
        return getDao().queryBuilder().where().eq("server_id", chatId).and().eq("im_type", type).queryForFirst();
    }

    @Override
    public MessageCache findLatestByType(ImType type) throws SQLException {
        QueryBuilder<MessageCache, Integer> qb = getDao().queryBuilder();
        qb.orderBy("latest_message_id", false);
        qb.where().eq("im_type", type);
        return qb.queryForFirst();
    }

    @Override
    public MessageCache findByType(ImType type) throws SQLException {
        return getDao().queryBuilder().where().eq("im_type", type).queryForFirst();
    }

    @Override
    public int updateCache(MessageCache bean) throws SQLException {
        keepMentionsOf(bean);
        return getDao().update(bean);
    }

    /**
     * The table is the phone's, shared by the accounts that log in on it; its 有人@我 flags are
     * those of one account (kept as MENTIONS_OF). A row flagged for the logged-in account first
     * clears the flags another account left.
     */
    private void keepMentionsOf(MessageCache bean) throws SQLException {
        long me = ApplicationUtils.getServerId();
        if (bean.isSomeOnAtMe > 0 && me > 0 && !mentionsAreOf(me)) {
            UpdateBuilder<MessageCache, Integer> ub = getDao().updateBuilder();
            ub.updateColumnValue("is_someone_at_me", 0);
            ub.update();
            MoaApplication.getInstance2().getKvStore().putLong(MENTIONS_OF, me);
        }
    }

    /** Whether the table's 有人@我 flags are the account's. */
    public static boolean mentionsAreOf(long pid) {
        return MoaApplication.getInstance2().getKvStore().getLong(MENTIONS_OF) == pid;
    }

    public int delete(MessageCache cache) throws SQLException {
        return getDao().delete(cache);
    }

    public int deleteAll() throws SQLException {
        return getDao().deleteBuilder().delete();
    }

    /**
     * 所有会话缓存，按最新消息倒序
     */
    public List<MessageCache> listActiveCaches() throws SQLException {
        QueryBuilder<MessageCache, Integer> qb = getDao().queryBuilder();
        qb.orderBy("latest_message_id", false);
        return qb.query();
    }

    /**
     * 设置某个会话的未读数(进入会话后置0)
     */
    public int updateUnReadCount(long serverId, ImType type, int count) throws SQLException {
        UpdateBuilder<MessageCache, Integer> ub = getDao().updateBuilder();
        ub.updateColumnValue("unread_count", count);
        ub.where().eq("server_id", serverId).and().eq("im_type", type);
        return ub.update();
    }

    /**
     * 群组或联系人改名后，更新会话的名称和头像标签
     */
    public int updateTeamName(long serverId, ImType type, String name, String labels) throws SQLException {
        MessageCache cache = findByChatIdAndType(serverId, type);
        if (cache == null) {
            return 0;
        }
        cache.name = name;
        cache.labels = labels;
        return updateCache(cache);
    }

    /**
     * 重新生成全部会话缓存：清空后由私聊和群聊消息各自的最新一条重建
     */
    public void resetSessions() throws SQLException {
        // 在一个事务里清空并重建：同时加载消息列表的线程读到的是重建前或重建后的会话，不会是清空后的空表
        TransactionManager.callInTransaction(getDao().getConnectionSource(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // 有人@我 不在消息表里：重建后仍有未读的会话保留它，只保留当前账号的(别的账号留下的不算)
                List<MessageCache> before = mentionsAreOf(ApplicationUtils.getServerId()) ? getDao().queryForAll() : new ArrayList<MessageCache>();
                deleteAll();
                reloadUserSessions();
                reloadGroupSessions();
                for (MessageCache old : before) {
                    MessageCache cache = old.isSomeOnAtMe > 0 ? getDao().queryBuilder().where().eq("server_id", old.serverId).queryForFirst() : null;
                    if (cache != null && cache.unReadCount > 0) {
                        cache.isSomeOnAtMe = 1;
                        updateCache(cache);
                    }
                }
                return null;
            }
        });
    }

    /**
     * 由私聊消息重建私聊会话缓存，每个对方取最新一条
     */
    public void reloadUserSessions() throws SQLException {
        Dao<IMUserChatMessage, Integer> dao = DbHelperManager.getInstance().getImUserChatMessageDao();
        QueryBuilder<IMUserChatMessage, Integer> qb = dao.queryBuilder();
        qb.orderBy("order_by", false);
        DaoUtils.addOwnerClientFilter(qb.where().eq("is_delete", IsDelete.NO));
        EntityConvert convert = new EntityConvert();
        Map<Long, MessageCache> latest = new HashMap<Long, MessageCache>();
        for (IMUserChatMessage message : qb.query()) {
            ChatContentUtils.decode(message);
            MessageCache cache = convert.userMessageToCache(message);
            if (cache != null && !latest.containsKey(cache.serverId)) {
                latest.put(cache.serverId, cache);
            }
            // 对方发来、还没读的消息计入未读数
            if (cache != null && !message.isRead) {
                latest.get(cache.serverId).unReadCount++;
            }
        }
        saveAll(new ArrayList<MessageCache>(latest.values()));
    }

    /**
     * 由群聊消息重建群组会话缓存，每个群取最新一条
     */
    public void reloadGroupSessions() throws SQLException {
        Dao<IMGroupChatMessage, Integer> dao = DbHelperManager.getInstance().getImGroupChatMessageDao();
        QueryBuilder<IMGroupChatMessage, Integer> qb = dao.queryBuilder();
        qb.orderBy("order_by", false);
        DaoUtils.addOwnerClientFilter(qb.where().eq("is_delete", IsDelete.NO));
        EntityConvert convert = new EntityConvert();
        Map<Long, MessageCache> latest = new HashMap<Long, MessageCache>();
        for (IMGroupChatMessage message : qb.query()) {
            if (message.isDelete == IsDelete.YES || message.group == null) {
                continue;
            }
            if (latest.containsKey(message.group.serverId)) {
                // 别人发来、还没读的消息计入未读数
                if (!message.isRead && message.from != null && message.from.serverId != ApplicationUtils.getServerId()) {
                    latest.get(message.group.serverId).unReadCount++;
                }
                continue;
            }
            ChatContentUtils.decode(message);
            MessageCache cache = convert.groupMessageToCache(message);
            if (cache != null) {
                cache.unReadCount = !message.isRead && message.from != null
                        && message.from.serverId != ApplicationUtils.getServerId() ? 1 : 0;
                latest.put(message.group.serverId, cache);
            }
        }
        saveAll(new ArrayList<MessageCache>(latest.values()));
    }

    private void saveAll(List<MessageCache> caches) throws SQLException {
        for (MessageCache cache : caches) {
            MessageCache old = findByChatIdAndType(cache.serverId, cache.imType);
            if (old == null) {
                insertCache(cache);
            } else {
                // 保留本地的未读数和草稿
                cache.id = old.id;
                cache.unReadCount = Math.max(old.unReadCount, cache.unReadCount);
                cache.draftContent = old.draftContent;
                updateCache(cache);
            }
        }
    }
}
