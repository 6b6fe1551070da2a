/*
 * Keeps the local session rows (MessageCache, one per chat id and ImType) in step with incoming
 * messages, deleted sessions, read positions and group changes, and turns those rows into ImListVO
 * items for the message screens. Message writes go through saveUserMessage or saveGroupMessage
 * into saveMessage, which merges into an existing row or creates one. Single subscription and
 * report rows stay out of the main list, and countUnread sums them into their merged rows. Several
 * changes end with notifyListChanged, which broadcasts ACTION_IM_LIST_UPDATE. Public methods log
 * SQL failures instead of throwing them, except saveCache.
 */
package com.garsadex.pocket.IM.handler;

import android.content.Intent;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.IM.activity.ImListVO;
import com.garsadex.pocket.IM.activity.ImListVO.ImType;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IM.dao.MessageCacheDaoImpl;
import com.garsadex.pocket.IM.pojo.EntityConvert;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
import com.garsadex.pocket.IM.pojo.MessageCache;
import com.garsadex.pocket.IM.vo.GroupReadVo;
import com.garsadex.pocket.IM.vo.ImSessionVo;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.database.DbHelperManager;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.main.activity2.ImDataCache;
import com.garsadex.pocket.roster.cache.GroupCacheService;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表(会话)缓存的业务层：消息到达、删除会话、群组变化时维护缓存，并把缓存转成列表项。
 */
public class MessageCacheService {

    private static final String TAG = "MessageCacheService";

    /**
     * All session-row queries go through this one DAO; contact, group and message tables are
     * reached through DaoResolver or DbHelperManager instead.
     */
    private final MessageCacheDaoImpl dao = new MessageCacheDaoImpl();
    private final EntityConvert convert = new EntityConvert();

    /**
     * 消息首页的会话(不含单个订阅号和报表，它们在首页合成一项)
     */
    public List<ImListVO> getAllImList() {
        List<ImListVO> ret = new ArrayList<ImListVO>();
        try {
            // Single subscription and report rows are skipped. A failed query is logged, and an
            // empty or partial list is returned.
            for (MessageCache cache : dao.listActiveCaches()) {
                if (cache.imType == ImType.SUBSCRIPTION_NUMBER || cache.imType == ImType.REPORT) {
                    continue;
                }
                ret.add(toListVO(cache));
            }
        } catch (SQLException e) {
            AppLogger.logException(TAG, e);
        }
        return ret;
    }

    public List<ImListVO> getSubscriptionList() {
        return listOfType(ImType.SUBSCRIPTION_NUMBER);
    }

    public List<ImListVO> getReportList() {
        return listOfType(ImType.REPORT);
    }

    /**
     * Runs the same scan as getAllImList but keeps only rows of exactly this type, in the order
     * listActiveCaches returns them.
     */
    private List<ImListVO> listOfType(ImType type) {
        List<ImListVO> ret = new ArrayList<ImListVO>();
        try {
            for (MessageCache cache : dao.listActiveCaches()) {
                if (cache.imType == type) {
                    ret.add(toListVO(cache));
                }
            }
        } catch (SQLException e) {
            AppLogger.logException(TAG, e);
        }
        return ret;
    }

    /**
     * 缓存行转成列表项，私聊带上联系人，群聊带上群组
     */
    public ImListVO toListVO(MessageCache cache) {
        // Several VO fields receive the same source value (name and subtitle; the three content
        // fields; latestMessageSId and msgId; the unread and badge counts; the three times), so a
        // change to one source field has to reach all of its copies.
        ImListVO vo = new ImListVO();
        vo.id = cache.id;
        vo.sid = cache.serverId;
        vo.imType = cache.imType;
        vo.listKind = ImListVO.ImListKind.MESSAGE;
        vo.name = cache.name;
        // 消息列表在群聊最后一条消息前插入title作发送人(同ImListConverter)，会话名称是subtitle
        vo.title = cache.latestMessageFromName;
        vo.lastContent = cache.latestContent;
        vo.latestContent = cache.latestContent;
        vo.subtitle = cache.name;
        vo.content = cache.latestContent;
        vo.latestMessageSId = cache.latestMessageSId;
        vo.msgId = cache.latestMessageSId;
        vo.latestMessageFromName = cache.latestMessageFromName;
        vo.unreadCount = cache.unReadCount;
        vo.badgeCount = cache.unReadCount;
        vo.sendStatus = cache.sendStatus;
        vo.remark = cache.draftContent;
        // A non-empty draft sets selected, and the draft text itself is carried in remark.
        vo.selected = !TextUtils.isEmpty(cache.draftContent);
        vo.topped = cache.pinned;
        // The mention flag needs a stored count above zero and also needs mentionsAreOf to accept
        // the current user's server id. isSomeOneAtMe mirrors the result.
        vo.mentioned = cache.isSomeOnAtMe > 0 && MessageCacheDaoImpl.mentionsAreOf(ApplicationUtils.getServerId());
        vo.isSomeOneAtMe = vo.mentioned;
        vo.createdTime = cache.createdTime;
        vo.lastTime = cache.createdTime;
        vo.time = cache.createdTime;
        try {
            // User, user-tips, single subscription and single report rows get the first contact
            // whose server_id matches. The two merged main-list types get neither a contact nor a
            // group. Every other type is looked up as a group. On a query error the item is still
            // returned, with neither set.
            if (cache.imType == ImType.USER || cache.imType == ImType.USER_TIPS
                    || cache.imType == ImType.SUBSCRIPTION_NUMBER || cache.imType == ImType.REPORT) {
                @SuppressWarnings("unchecked")
                Dao<Contact, Integer> contactDao = (Dao<Contact, Integer>) DaoResolver.daoFor(Contact.class);
                List<Contact> contacts = contactDao.queryForEq("server_id", cache.serverId);
                vo.contact = contacts.isEmpty() ? null : contacts.get(0);
            } else if (cache.imType != ImType.SUBSCRIPTION_NUMBER_IN_MESSAGE_MAIN_LIST
                    && cache.imType != ImType.REPORT_IN_MESSAGE_MAIN_LIST) {
                vo.group = findGroup(cache.serverId);
            }
        } catch (SQLException e) {
            AppLogger.logException(TAG, e);
        }
        return vo;
    }

    /**
     * Returns the first group row with this server id, or null when there is none.
     */
    private Group findGroup(long serverId) throws SQLException {
        @SuppressWarnings("unchecked")
        Dao<Group, Integer> groupDao = (Dao<Group, Integer>) DaoResolver.daoFor(Group.class);
        List<Group> groups = groupDao.queryForEq("server_id", serverId);
        return groups.isEmpty() ? null : groups.get(0);
    }

    /**
     * 列表项转回缓存行
     */
    public MessageCache convertVoToCache(ImListVO vo) {
        // A row needs a positive server id and a type; otherwise null is returned, and callers
        // must handle it.
        if (vo == null || vo.sid <= 0 || vo.imType == null) {
            return null;
        }
        MessageCache cache = new MessageCache();
        cache.serverId = vo.sid;
        cache.imType = vo.imType;
        // Each field falls back to its alternate VO field when the first one is null or, for the
        // time, not positive: a createdTime of 0 with a lastTime of 5000 stores 5000.
        cache.name = vo.name != null ? vo.name : vo.title;
        cache.latestContent = vo.latestContent != null ? vo.latestContent : vo.lastContent;
        cache.latestMessageSId = vo.latestMessageSId;
        cache.latestMessageFromName = vo.latestMessageFromName;
        cache.unReadCount = (int) vo.unreadCount;
        cache.sendStatus = vo.sendStatus;
        // Either mention flag being set stores 1.
        cache.isSomeOnAtMe = vo.isSomeOneAtMe || vo.mentioned ? 1 : 0;
        cache.createdTime = vo.createdTime > 0 ? vo.createdTime : vo.lastTime;
        // Group member labels take precedence over the contact's thumbLabel. With neither present,
        // labels keeps MessageCache's default.
        if (vo.group != null) {
            cache.labels = convert.groupMemberLabels(vo.group);
        } else if (vo.contact != null) {
            cache.labels = vo.contact.thumbLabel;
        }
        return cache;
    }

    /**
     * 保存缓存行：同一会话已存在则更新(保留草稿和置顶)，否则新增
     */
    public void saveCache(MessageCache cache) throws SQLException {
        // Rows are matched by chat id and type, so the same id under two types gives two rows. On
        // update the new cache takes over the old id, pin and delete point, and keeps the old
        // draft only when it brings none. SQL errors reach the caller.
        MessageCache old = dao.findByChatIdAndType(cache.serverId, cache.imType);
        if (old == null) {
            dao.insertCache(cache);
        } else {
            cache.id = old.id;
            if (cache.draftContent == null) {
                cache.draftContent = old.draftContent;
            }
            cache.pinned = old.pinned;
            cache.deleteServerId = old.deleteServerId;
            dao.updateCache(cache);
        }
    }

    /**
     * 私聊消息写入后更新对方的会话；别人发来的未读消息使未读数加一
     *
     * @param onlyUpdate 为true时会话不存在则不新建
     */
    public void saveUserMessage(IMUserChatMessage message, boolean onlyUpdate) {
        // userMessageToCache can return null, in which case nothing is saved.
        MessageCache cache = convert.userMessageToCache(message);
        if (cache != null) {
            saveMessage(cache, !message.fromSelf && !message.isRead, onlyUpdate);
        }
    }

    /**
     * 群聊消息写入后更新群的会话，名称和类别取本地保存的群组(没有则不更新)；别人发来的未读消息使未读数加一
     */
    public void saveGroupMessage(IMGroupChatMessage message) {
        // The stored group replaces message.group on the caller's own object before conversion. A
        // message without a group, or whose group is not stored locally, changes nothing.
        Group group = message.group == null ? null : new GroupCacheService().queryGroup(message.group.serverId);
        if (group == null) {
            return;
        }
        message.group = group;
        MessageCache cache = convert.groupMessageToCache(message);
        if (cache != null) {
            // The message counts as unread only when it is not yet read and the sender's server id
            // differs from the current user's.
            saveMessage(cache, !message.isRead && message.from.serverId != ApplicationUtils.getServerId(), false);
        }
    }

    /**
     * Merges one message's summary into its session row, creating the row unless onlyUpdate is
     * set.
     */
    private void saveMessage(MessageCache cache, boolean unread, boolean onlyUpdate) {
        try {
            MessageCache old = dao.findByChatIdAndType(cache.serverId, cache.imType);
            if (old == null) {
                if (onlyUpdate) {
                    return;
                }
                // A new row starts with an unread count of 1 or 0, whatever count the converter
                // set.
                cache.unReadCount = unread ? 1 : 0;
                dao.insertCache(cache);
                return;
            }
            // 较旧的消息(漫游、同步)不覆盖会话摘要
            if (old.latestMessageSId > 0 && cache.latestMessageSId > 0 && cache.latestMessageSId < old.latestMessageSId) {
                return;
            }
            // This point is reached only when the message is not older than the stored one. The
            // older-message skip above needs both ids to be positive: an old id of 100 and a new
            // id of 99 returns early, while a new id of 0 still overwrites the row.
            cache.id = old.id;
            // Draft, pin and delete point always come from the stored row. This differs from
            // saveCache, where a new draft wins.
            cache.draftContent = old.draftContent;
            cache.pinned = old.pinned;
            cache.deleteServerId = old.deleteServerId;
            // The unread count grows by one only for a new message id: an old id of 100 with 2
            // unread plus a new unread message 101 gives 3, while message 100 delivered again
            // keeps 2.
            cache.unReadCount = old.unReadCount + (unread && cache.latestMessageSId != old.latestMessageSId ? 1 : 0);
            dao.updateCache(cache);
        } catch (SQLException e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * 会话被删除后，早于删除点的消息(漫游、重发)不再提醒
     */
    public boolean isFilteredMessage(IMUserChatMessage message) {
        // A message without a sender, or without a positive server id, is never filtered. A lookup
        // error also lets the message through.
        if (message == null || message.from == null || message.msgServerId <= 0) {
            return false;
        }
        try {
            MessageCache cache = dao.findByChatId(message.from.serverId);
            // A message is filtered when its id is at or below the delete point: with
            // deleteServerId 40, message 40 is filtered and 41 is not. A row whose deleteServerId
            // is 0 filters nothing. The lookup uses the sender id alone, whatever the session
            // type.
            return cache != null && cache.deleteServerId > 0 && message.msgServerId <= cache.deleteServerId;
        } catch (SQLException e) {
            AppLogger.logException(TAG, e);
            return false;
        }
    }

    /**
     * 其他端删除了会话：删除点之后没有新消息时删掉这个会话
     */
    public void deleteMessageOnChat(ImSessionVo session) {
        if (session == null) {
            return;
        }
        // When the session's sid is the current user, the peer is lastSid; otherwise the peer is
        // sid.
        long peer = session.sid == MoaApplication.getInstance2().getCurrentUserId() ? session.lastSid : session.sid;
        try {
            // Without a type, the row is found by chat id alone.
            MessageCache cache = session.imType == null ? dao.findByChatId(peer) : dao.findByChatIdAndType(peer, session.imType);
            if (cache == null) {
                return;
            }
            // With a latest id of 50 and readSid 50, the row is removed. With a latest id of 60
            // the row stays and records delete point 50, so isFilteredMessage then suppresses
            // messages up to 50.
            if (cache.latestMessageSId <= session.readSid) {
                dao.delete(cache);
            } else {
                cache.deleteServerId = session.readSid;
                dao.updateCache(cache);
            }
            notifyListChanged();
        } catch (SQLException e) {
            AppLogger.logException(TAG, e);
        }
    }

    public void deleteCacheByVo(ImListVO vo) {
        if (vo == null) {
            return;
        }
        try {
            MessageCache cache = dao.findByChatIdAndType(vo.sid, vo.imType);
            if (cache != null) {
                // 记下删除点，之前的消息不再提醒
                cache.deleteServerId = vo.latestMessageSId;
                dao.delete(cache);
            }
        } catch (SQLException e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * 删除会话；notify为true时重算所属合并项(订阅号、报表)的未读数并通知列表刷新
     */
    public void deleteAndNotify(ImListVO vo, boolean notify) {
        // Only single subscription and single report deletions recompute a merged row's count
        // before the broadcast; other types only broadcast.
        deleteCacheByVo(vo);
        if (notify) {
            if (vo.imType == ImType.SUBSCRIPTION_NUMBER) {
                countUnread(ImType.SUBSCRIPTION_NUMBER_IN_MESSAGE_MAIN_LIST);
            } else if (vo.imType == ImType.REPORT) {
                countUnread(ImType.REPORT_IN_MESSAGE_MAIN_LIST);
            }
            notifyListChanged();
        }
    }

    public void deleteGroupCache(Group group) {
        if (group == null) {
            return;
        }
        try {
            // A group type with no ImType mapping falls back to a lookup by server id alone. The
            // broadcast is sent even when no row was found.
            ImType type = convert.groupTypeToImType(group.type);
            MessageCache cache = type == null ? dao.findByChatId(group.serverId) : dao.findByChatIdAndType(group.serverId, type);
            if (cache != null) {
                dao.delete(cache);
            }
            notifyListChanged();
        } catch (SQLException e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * 群组信息变化后更新它的会话；群组已不在本地时删除会话
     */
    public void updateGroupCache(Group group) {
        if (group == null) {
            return;
        }
        try {
            // The group is re-read from the local table, so the caller's object supplies only the
            // server id, and it drives the deletion if the stored group is gone. Only an existing
            // row is updated, and only then is a broadcast sent.
            Group local = findGroup(group.serverId);
            if (local == null) {
                deleteGroupCache(group);
                return;
            }
            ImType type = convert.groupTypeToImType(local.type);
            MessageCache cache = dao.findByChatIdAndType(local.serverId, type);
            if (cache != null) {
                cache.name = local.name;
                cache.labels = convert.groupMemberLabels(local);
                dao.updateCache(cache);
                notifyListChanged();
            }
        } catch (SQLException e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * 会话已读到msgServerId：未读数清零，@提醒去掉
     */
    public void updateUnreadCount(ImListVO vo, long msgServerId) {
        if (vo == null) {
            return;
        }
        // The in-memory item and the stored row are each checked against their own latest id:
        // reading up to 80 clears a row whose latest is 80 but not one whose latest is 90. Nothing
        // is broadcast here.
        if (msgServerId >= vo.latestMessageSId) {
            vo.unreadCount = 0;
            vo.badgeCount = 0;
            vo.mentioned = false;
            vo.isSomeOneAtMe = false;
        }
        try {
            MessageCache cache = dao.findByChatIdAndType(vo.sid, vo.imType);
            if (cache != null && msgServerId >= cache.latestMessageSId) {
                cache.unReadCount = 0;
                cache.isSomeOnAtMe = 0;
                dao.updateCache(cache);
            }
        } catch (SQLException e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * 某一类会话的未读总数。对首页的订阅号、报表合并项，先由单个订阅号(报表)的未读数求和写回合并项。
     */
    public int countUnread(ImType type) {
        try {
            ImType member = null;
            // The merged main-list types add up the rows of their single member type; any other
            // type sums its own rows.
            if (type == ImType.SUBSCRIPTION_NUMBER_IN_MESSAGE_MAIN_LIST) {
                member = ImType.SUBSCRIPTION_NUMBER;
            } else if (type == ImType.REPORT_IN_MESSAGE_MAIN_LIST) {
                member = ImType.REPORT;
            }
            int sum = 0;
            List<MessageCache> caches = dao.listActiveCaches();
            for (MessageCache cache : caches) {
                if (cache.imType == (member != null ? member : type)) {
                    sum += cache.unReadCount;
                }
            }
            // The merged row is rewritten only when its count differs: members with 2 and 3 unread
            // set it to 5. With no merged row the sum is still returned, and on an error 0 is
            // returned.
            if (member != null) {
                MessageCache merged = dao.findByType(type);
                if (merged != null && merged.unReadCount != sum) {
                    merged.unReadCount = sum;
                    dao.updateCache(merged);
                }
            }
            return sum;
        } catch (SQLException e) {
            AppLogger.logException(TAG, e);
            return 0;
        }
    }

    /**
     * 首页所有会话的未读总数
     */
    public int countAllMessages() {
        int sum = 0;
        // Because the main list leaves out single subscription and report rows, they count here
        // only through their merged rows' stored counts, which countUnread keeps current.
        for (ImListVO vo : getAllImList()) {
            sum += vo.unreadCount;
        }
        return sum;
    }

    /**
     * 删除某一类会话中最新的一项(首页合并项)
     */
    public void deleteLatestOfType(ImType type) {
        try {
            // No list broadcast is sent from here.
            MessageCache cache = dao.findLatestByType(type);
            if (cache != null) {
                dao.delete(cache);
            }
        } catch (SQLException e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * 修复会话缓存(每次进入主界面时)：清空后由本地私聊、群聊消息重建，未读数为对方未读的消息数。
     * 只清空不重建会把同步来的会话从消息列表中去掉。
     */
    public void clearAllCaches() {
        try {
            // The broadcast follows only when resetSessions completes without an SQL error.
            dao.resetSessions();
            notifyListChanged();
        } catch (SQLException e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * 会话列表带来的已读位置(ImDataCache)：位置及之前的私聊、群聊消息标为已读(新手机上同步来的消息也按它算)，
     * 有变化时由消息重算各会话的未读数
     */
    public void applyReadMarks() {
        // marks[0] holds read positions keyed by contact server id and is matched on the user
        // messages' f_from column. marks[1] is keyed by group id and matched on gid. A null result
        // means there is nothing to apply.
        LongSparseArray<GroupReadVo>[] marks = ImDataCache.getInstance().buildIndexArrays();
        if (marks == null) {
            return;
        }
        try {
            int changed = markRead(DbHelperManager.getInstance().getImUserChatMessageDao(), "f_from", marks[0])
                    + markRead(DbHelperManager.getInstance().getImGroupChatMessageDao(), "gid", marks[1]);
            // Session rows are reset only when at least one message actually changed; each update
            // counts only rows that were still unread.
            if (changed > 0) {
                clearAllCaches();
            }
        } catch (SQLException e) {
            AppLogger.logException(TAG, e);
        }
    }

    private <T> int markRead(Dao<T, Integer> messages, String column, LongSparseArray<GroupReadVo> marks) throws SQLException {
        int changed = 0;
        // Runs one UPDATE per key: rows of that chat with msg_server_id at or below readMsgSid and
        // is_read false become read. For example, key 12 with readMsgSid 300 marks chat 12's
        // unread messages up to 300. DaoUtils.addOwnerClientFilter narrows the same WHERE clause.
        for (int i = 0; i < marks.size(); i++) {
            UpdateBuilder<T, Integer> ub = messages.updateBuilder();
            ub.updateColumnValue("is_read", true);
            Where<T, Integer> where = ub.where().eq(column, marks.keyAt(i)).and().le("msg_server_id", marks.valueAt(i).readMsgSid)
                    .and().eq("is_read", false);
            DaoUtils.addOwnerClientFilter(where);
            changed += ub.update();
        }
        return changed;
    }

    private void notifyListChanged() {
        MoaApplication app = MoaApplication.getInstance2();
        // Without an application instance, the broadcast is skipped silently.
        if (app != null) {
            app.sendBroadcast(new Intent(BroadcastActions.ACTION_IM_LIST_UPDATE));
        }
    }
}
