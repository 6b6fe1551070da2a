/*
 * Keeps notification lists, single notifications, read and archive marks, publishing, statistics
 * and reminders in step between the server and the local ORMLite store. Most public calls start
 * work on a BackgroundTask. They build a protobuf request, send it through request(), check the
 * result code with failed(), store what came back, and answer the Callback or SendingListener; a
 * few methods run on the calling thread instead. Listeners get LOCALE answers from the store and
 * NET answers from the server, in that order where a method gives both. Reminder times and the
 * remind interval are kept in a private SharedPreferences file.
 */
package com.garsadex.pocket.notify.reply;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.garsadex.moa.MoaResult;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.StreamUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.CompletionCallback;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.common.callback.SendingListener.SendingChannel;
import com.garsadex.pocket.common.callback.SendingListener.SendingInfo;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.config.RequestSender;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notify.dao.NotificationDaoImpl;
import com.garsadex.pocket.notify.dao.NotifyDaoUtils;
import com.garsadex.pocket.notify.model.NotificationLine;
import com.garsadex.pocket.notify.net.NotificationConverter;
import com.garsadex.pocket.notify.net.VoteCounts;
import com.garsadex.pocket.notify.pojo.Notification;
import com.garsadex.pocket.protobuf.PB_AddNotificationReq;
import com.garsadex.pocket.protobuf.PB_AddNotificationRsp;
import com.garsadex.pocket.protobuf.PB_DelNotificationReq;
import com.garsadex.pocket.protobuf.PB_DelNotificationRsp;
import com.garsadex.pocket.protobuf.PB_GetNotificationIntervalReq;
import com.garsadex.pocket.protobuf.PB_GetNotificationIntervalRsp;
import com.garsadex.pocket.protobuf.PB_GetNotificationReq;
import com.garsadex.pocket.protobuf.PB_GetNotificationRsp;
import com.garsadex.pocket.protobuf.PB_GetNotificationsReq;
import com.garsadex.pocket.protobuf.PB_GetNotificationsRsp;
import com.garsadex.pocket.protobuf.PB_GetStatisticsReq;
import com.garsadex.pocket.protobuf.PB_GetStatisticsRsp;
import com.garsadex.pocket.protobuf.PB_ModNotificationReq;
import com.garsadex.pocket.protobuf.PB_ModNotificationRsp;
import com.garsadex.pocket.protobuf.PB_Notification;
import com.garsadex.pocket.protobuf.PB_NotifyUserAction;
import com.garsadex.pocket.protobuf.PB_RemindUsersReq;
import com.garsadex.pocket.protobuf.PB_RemindUsersRsp;
import com.garsadex.pocket.protobuf.PB_SetNotificationIntervalReq;
import com.garsadex.pocket.protobuf.PB_SetNotificationIntervalRsp;
import com.garsadex.pocket.statistics.net.OprtStatsReport;
import com.garsadex.pocket.utils.BackgroundTask;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Notifications (通知): the local store plus the server requests (serverType 36).
 * List results are delivered as {@link NotificationLine}s, single ones as {@link Notification}.
 */
public class FavoriteManager {

    private static final String TAG = FavoriteManager.class.getSimpleName();
    /**
     * Server type passed with every request sent through request().
     */
    private static final short SERVER_TYPE = 36;
    /**
     * Default page size, used by fetchNotifications when count is 0 or less, and by
     * loadUntreatNotifies and sync.
     */
    private static final int PAGE_COUNT = 20;
    private static final String PREFS = "notify_remind";
    private static final String KEY_INTERVAL = "remind_interval";
    /**
     * Each notification's last reminder is stored under this prefix plus its nid, for example
     * "remind_time_42".
     */
    private static final String KEY_REMIND_PREFIX = "remind_time_";

    /** Answer filter of the statistics of a notification with a question. */
    public enum ReadFilter {
        /**
         * loadAnswerStats uses this to set exactly one of get_answer, get_unanswer and
         * get_obstain.
         */
        ANSWER, UN_ANSWER, OBSTAIN
    }

    private final NotificationDaoImpl dao = NotificationDaoImpl.instance;

    // ---------------------------------------------------------------- transport

    /** Sends the request; returns the parsed response, or null after telling the callback the error. */
    private static <R extends Message> R request(int operCode, Message req, Class<R> rspClass, Callback callback) {
        // Checks run in order: transport code, then an empty body, then parsing. Each failure is
        // told to the callback once and yields null, so a caller only has to test for null before
        // checking rsp.result.
        MoaResult result = new MoaResult();
        try {
            int code = RequestSender.send(SERVER_TYPE, operCode, req.toByteArray(), result);
            if (code != 0) {
                CallbackUtils.errorCallback(callback, code);
                return null;
            }
            if (StreamUtils.isStreamNull(result.objectBytes)) {
                CallbackUtils.moaResultByteArrayInputStreamErrorCallback(callback);
                return null;
            }
            // Parsing failures throw IOException and are handled by the same catch as send
            // failures.
            return new Wire().parseFrom(result.objectBytes, rspClass);
        } catch (IOException e) {
            AppLogger.error(TAG, "request " + operCode + " failed: " + e.getMessage());
            CallbackUtils.ioErrorCallback(callback);
            return null;
        }
    }

    private static boolean failed(Integer rst, Callback callback) {
        // A null result code counts as success, just as 0 does.
        if (rst != null && rst != 0) {
            CallbackUtils.errorCallback(callback, rst);
            return true;
        }
        return false;
    }

    /**
     * Wraps a Runnable in a BackgroundTask so public methods can return at once.
     */
    private static void async(final Runnable work) {
        new BackgroundTask() {
            @Override
            public void run() {
                work.run();
            }
        }.start();
    }

    /** The callback's answers posted to the main thread, where the screens build dialogs from them. */
    private static Callback onMain(final Callback callback) {
        // A null callback stays null, so methods that take an optional callback pass null on.
        if (callback == null) {
            return null;
        }
        // The Handler is bound to the main looper, so this wrapper can be built on any thread and
        // still posts there.
        final Handler main = new Handler(Looper.getMainLooper());
        return new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.deliver(info);
                    }
                });
            }
        };
    }

    /**
     * Sets channel and source to the same value, and dataList and list to the same list, so a
     * listener sees the same answer whichever field it reads. A null listener makes this a no-op.
     */
    private static <T> void deliver(SendingListener listener, SendingChannel channel, T data, List<T> list) {
        if (listener == null) {
            return;
        }
        SendingInfo<T> info = new SendingInfo<T>();
        info.channel = channel;
        info.source = channel;
        info.data = data;
        info.dataList = list;
        info.list = list;
        listener.deliver(info);
    }

    /** Adapts a listener so a network result arrives on its NET channel. */
    private static Callback netCallback(final SendingListener listener) {
        return new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                // Errors go to the listener on the NET channel; successes forward data and
                // dataList unchanged on NET.
                if (info.error) {
                    CallbackUtils.errorCallback(listener, SendingChannel.NET, info.errorCode);
                } else {
                    FavoriteManager.deliver(listener, SendingChannel.NET, info.data, info.dataList);
                }
            }
        };
    }

    // ---------------------------------------------------------------- local store

    private static Notification saveLocal(Notification notification) {
        // A null notification, for example one the converter could not build, is neither stored
        // nor returned.
        if (notification == null) {
            return null;
        }
        try {
            // A store failure is only logged, and the notification is still returned, so callers
            // deliver the server copy even if it was not saved.
            NotificationDaoImpl.instance.saveWithServerId(notification, notification.getServerId());
        } catch (SQLException e) {
            AppLogger.error(TAG, "save notification failed: " + e.getMessage());
        }
        return notification;
    }

    /**
     * Only rows that are not deleted and are still unread are selected; applyPageOrder adds the
     * paging from lastId and count.
     */
    private List<Notification> queryUnread(long lastId, int count) throws SQLException {
        QueryBuilder<Notification, Integer> qb = DaoResolver.daoFor(Notification.class).queryBuilder();
        Where<Notification, Integer> where = qb.where();
        where.eq("is_delete", IsDelete.NO);
        where.and();
        where.eq("read_status", false);
        NotificationDaoImpl.applyPageOrder(lastId, count, where, qb, true);
        List<Notification> result = qb.query();
        // A null query result becomes an empty list, so callers can always count or convert it.
        if (result == null) {
            return new ArrayList<Notification>();
        }
        for (Notification n : result) {
            // Each row is unpacked before it is returned, so the lines built from it are complete.
            NotifyDaoUtils.unpackNotification(n);
        }
        return result;
    }

    private static List<NotificationLine> lines(List<Notification> list) {
        return NotificationLine.NotificationLineFactory.fromNotifications(list);
    }

    // ---------------------------------------------------------------- lists

    /** Favourite (archived) notifications from the local store. */
    /** Counts of the own notifications still sending and of those that failed (zeros if the store fails). */
    public com.garsadex.pocket.notify.net.SendStatus2 querySendStatus() {
        // The long counts from the store are narrowed to int.
        try {
            NotificationDaoImpl dao = NotificationDaoImpl.instance;
            return new com.garsadex.pocket.notify.net.SendStatus2((int) dao.countBySendStatus(SendStatus.SENDING),
                    (int) dao.countBySendStatus(SendStatus.FAILURE));
        } catch (java.sql.SQLException e) {
            // A store failure yields zero counts instead of an exception.
            AppLogger.error(TAG, e);
            return new com.garsadex.pocket.notify.net.SendStatus2(0, 0);
        }
    }

    public void queryFavorites(final long lastId, final int count, final SendingListener listener) {
        async(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only archived rows are read. They arrive on LOCALE with null data and the
                    // lines in both list fields.
                    deliver(listener, SendingChannel.LOCALE, null, lines(dao.listByArchiveStatus(true, lastId, count)));
                } catch (SQLException e) {
                    CallbackUtils.sqlExceptionErrorCallback(listener, SendingChannel.LOCALE);
                }
            }
        });
    }

    /** Requests one page of notifications; saves them and the deletions, then delivers the page's lines. */
    private void requestPage(long lastId, int count, PB_GetNotificationsReq.PB_Type type,
                             PB_GetNotificationsReq.PB_SortType sort, Callback callback) {
        PB_GetNotificationsReq req = new PB_GetNotificationsReq();
        req.count = count;
        // A lastId of 0 or less leaves prev_id unset, so the newest page is requested.
        req.prev_id = lastId > 0 ? lastId : null;
        req.type = type;
        req.sorttype = sort;
        PB_GetNotificationsRsp rsp = request(ProtocolCodes.NOTIFY_GET_LIST, req, PB_GetNotificationsRsp.class, callback);
        if (rsp == null || failed(rsp.result, callback)) {
            return;
        }
        List<Notification> list = new ArrayList<Notification>();
        if (rsp.notifications != null) {
            for (PB_Notification pb : rsp.notifications) {
                Notification n = NotificationConverter.toNotification(pb);
                // Entries the converter cannot build are skipped, so the page can be shorter than
                // count.
                if (n != null) {
                    list.add(n);
                }
            }
        }
        try {
            // The page is saved first, then the server's deletions are removed from the store.
            dao.batchSave(list);
            if (rsp.dels != null && !rsp.dels.isEmpty()) {
                dao.batchDelete(rsp.dels);
            }
        } catch (SQLException e) {
            // A store failure is only logged; the page is still delivered from memory.
            AppLogger.error(TAG, "save page failed: " + e.getMessage());
        }
        // Callers that only want the store updated, such as sync and loadUntreatNotifies, pass
        // null and get no answer.
        if (callback != null) {
            // The list screens read the page from data, the other callers from dataList.
            List<NotificationLine> page = lines(list);
            // data holds the line list itself, and dataList holds a copy of it typed as Object.
            Callback.CallbackInfo<Object> info = new Callback.CallbackInfo<Object>();
            info.data = page;
            info.dataList = new ArrayList<Object>(page);
            callback.deliver(info);
        }
    }

    /** Whether the user may write notices, his module list asked anew; the data is a Boolean. */
    public void fetchNotifyAll(final Callback callback) {
        // onComplete runs before the privilege request starts, not after it answers.
        if (callback instanceof CompletionCallback) {
            ((CompletionCallback) callback).onComplete();
        }
        // The same AclRequest instance is read by the inner callback, so isAllowed reflects the
        // fetch that just finished.
        final com.garsadex.pocket.acl.service.AclRequest acl = new com.garsadex.pocket.acl.service.AclRequest();
        acl.fetchPrivileges(MoaApplication.getInstance2().getCurrentUserId(), new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    // An error from the privilege request is passed on unchanged.
                    callback.deliver(info);
                } else {
                    // Success data is the Boolean from isAllowed.
                    CallbackUtils.successCallback(callback, acl.isAllowed());
                }
            }
        });
    }

    public void fetchNotifyPage(final long lastId, final int count, final Callback callback) {
        async(new Runnable() {
            @Override
            public void run() {
                // Received notices, ordered by message id, answered on the plain Callback.
                requestPage(lastId, count, PB_GetNotificationsReq.PB_Type.RECEIVE,
                        PB_GetNotificationsReq.PB_SortType.SORT_BY_MID, callback);
            }
        });
    }

    /** The user's own published notices (我发布的), from the server. */
    public void fetchOlderNotifyPage(final long lastId, final int count, final Callback callback) {
        async(new Runnable() {
            @Override
            public void run() {
                // Published notices are ordered by notification id instead of message id.
                requestPage(lastId, count, PB_GetNotificationsReq.PB_Type.PUBLISH,
                        PB_GetNotificationsReq.PB_SortType.SORT_BY_NID, callback);
            }
        });
    }

    /** Up to count received notices after lastId, from the server (NET). */
    public void fetchNotifyPageByType(final long lastId, final int count, final SendingListener listener) {
        async(new Runnable() {
            @Override
            public void run() {
                // netCallback turns the page into a NET delivery, with the lines in data and a
                // copy in dataList.
                requestPage(lastId, count, PB_GetNotificationsReq.PB_Type.RECEIVE, PB_GetNotificationsReq.PB_SortType.SORT_BY_MID,
                        netCallback(listener));
            }
        });
    }

    /** Up to count of the user's own sent notices after lastId: the stored ones (LOCALE), then the server's (NET). */
    public void fetchOlderNotifyPageByType(final long lastId, final int count, final SendingListener listener) {
        async(new Runnable() {
            @Override
            public void run() {
                try {
                    // The stored page is delivered first; a store error is reported on LOCALE, and
                    // the server request still follows.
                    deliver(listener, SendingChannel.LOCALE, null, lines(dao.listOwnByPage(lastId, count)));
                } catch (SQLException e) {
                    CallbackUtils.sqlExceptionErrorCallback(listener, SendingChannel.LOCALE);
                }
                requestPage(lastId, count, PB_GetNotificationsReq.PB_Type.PUBLISH, PB_GetNotificationsReq.PB_SortType.SORT_BY_NID,
                        netCallback(listener));
            }
        });
    }

    /** Local lines first when {@code localOnly}, otherwise a page from the server. */
    public void fetchNotifications(final long lastId, final int count, final Callback callback, final boolean fromNet) {
        async(new Runnable() {
            @Override
            public void run() {
                // A count of 0 or less falls back to PAGE_COUNT; for example, count 0 asks for 20.
                int size = count > 0 ? count : PAGE_COUNT;
                // With fromNet the server page is the only answer; the store is not read.
                if (fromNet) {
                    requestPage(lastId, size, PB_GetNotificationsReq.PB_Type.RECEIVE,
                            PB_GetNotificationsReq.PB_SortType.SORT_BY_MID, callback);
                    return;
                }
                try {
                    // The stored lines are the success data.
                    CallbackUtils.successCallback(callback, lines(dao.listInRange(lastId, size)));
                } catch (SQLException e) {
                    CallbackUtils.sqlExceptionErrorCallback(callback);
                }
            }
        });
    }

    /**
     * Refreshes the given notifications from the server: dataList has the lines of those the
     * phone did not store before (the sent list puts them on top), data the counts of all as the
     * list applies them (VoteCounts: voteId the nid, totalCount the replies, optionCount the reads).
     */
    public void fetchNotifyIds(final List<Long> ids, final Callback callback) {
        async(new Runnable() {
            @Override
            public void run() {
                // list collects notifications new to the phone; counts collects one entry per id,
                // in the order given.
                List<Notification> list = new ArrayList<Notification>();
                List<VoteCounts> counts = new ArrayList<VoteCounts>();
                for (Long id : ids) {
                    boolean stored;
                    try {
                        // The store is checked before requestOne, because requestOne saves the
                        // copy, after which every id would look stored.
                        stored = dao.queryByServerId(Notification.class, id) != null;
                    } catch (SQLException e) {
                        // A store error counts as not stored, so that notification's line is
                        // included.
                        stored = false;
                    }
                    Notification n = requestOne(id, callback);
                    // The first id that fails ends the whole call. requestOne has already reported
                    // the error, and nothing else is delivered, although the earlier ids stay
                    // saved.
                    if (n == null) {
                        return;
                    }
                    if (!stored) {
                        list.add(n);
                    }
                    // For example, nid 7 with 3 replies and 10 reads gives voteId 7, totalCount 3
                    // and optionCount 10.
                    VoteCounts c = new VoteCounts();
                    c.voteId = n.getServerId();
                    c.totalCount = n.getReplyNum();
                    c.optionCount = n.getReadCount();
                    counts.add(c);
                }
                // Without a callback the ids are only refreshed in the store.
                if (callback != null) {
                    Callback.CallbackInfo<Object> info = new Callback.CallbackInfo<Object>();
                    info.data = counts;
                    info.dataList = new ArrayList<Object>(lines(list));
                    callback.deliver(info);
                }
            }
        });
    }

    // ---------------------------------------------------------------- single notification

    /** Fetches one notification from the server and stores it; null after an error was delivered. */
    private Notification requestOne(long nid, Callback callback) {
        PB_GetNotificationReq req = new PB_GetNotificationReq();
        req.nid = nid;
        PB_GetNotificationRsp rsp = request(ProtocolCodes.NOTIFY_GET, req, PB_GetNotificationRsp.class, callback);
        if (rsp == null || failed(rsp.result, callback)) {
            return null;
        }
        // A response with no notification is reported as NOT_EXIST.
        if (rsp.notification == null) {
            CallbackUtils.errorCallback(callback, ErrorCodes.NOT_EXIST);
            return null;
        }
        // The server copy is saved before it is returned, so later store reads find it.
        return saveLocal(NotificationConverter.toNotification(rsp.notification));
    }

    public void fetchNotify(final long nid, final SendingListener listener) {
        async(new Runnable() {
            @Override
            public void run() {
                Callback callback = netCallback(listener);
                Notification n = requestOne(nid, callback);
                if (n != null) {
                    // On success the listener gets a single NotificationLine as data on NET with
                    // no list; errors arrive through netCallback.
                    deliver(listener, SendingChannel.NET, NotificationLine.NotificationLineFactory.fromNotification(n), null);
                }
            }
        });
    }

    public void loadNotify(final long nid, final Callback callback) {
        async(new Runnable() {
            @Override
            public void run() {
                // Server only: the success data is the stored Notification.
                Notification n = requestOne(nid, callback);
                if (n != null) {
                    CallbackUtils.successCallback(callback, n);
                }
            }
        });
    }

    /** The stored notification first (LOCALE), then the server's copy (NET). */
    public void load(final long nid, final SendingListener listener) {
        async(new Runnable() {
            @Override
            public void run() {
                try {
                    // Store errors are reported on LOCALE, and the server is asked anyway.
                    Notification local = dao.queryById(nid);
                    if (local != null) {
                        deliver(listener, SendingChannel.LOCALE, local, null);
                    }
                } catch (SQLException e) {
                    // Screens such as NotifyContentActivity ignore LOCALE errors, so this can go
                    // unseen.
                    CallbackUtils.sqlExceptionErrorCallback(listener, SendingChannel.LOCALE);
                }
                // The server is always asked, so a listener can get two deliveries, the stored
                // copy first.
                Notification n = requestOne(nid, netCallback(listener));
                if (n != null) {
                    deliver(listener, SendingChannel.NET, n, null);
                }
            }
        });
    }

    /** The stored notification, or the server's when not stored yet. */
    public void getNotification(final long nid, final Callback callback) {
        // Runs on the caller's thread; NotifyMessageLookup calls it from a BackgroundTask. Store
        // errors are only logged and fall through to the server.
        try {
            Notification local = dao.queryById(nid);
            if (local != null) {
                CallbackUtils.successCallback(callback, local);
                return;
            }
        } catch (SQLException e) {
            AppLogger.error(TAG, "query notification failed: " + e.getMessage());
        }
        // Only reached when no stored copy was found or the store failed.
        Notification n = requestOne(nid, callback);
        if (n != null) {
            CallbackUtils.successCallback(callback, n);
        }
    }

    /** Discussion group linked to the notification; 0 when none. Blocking when {@code fromNet}. */
    public long getRelatedGroupId(long nid, boolean fromNet) {
        try {
            Notification local = dao.queryById(nid);
            // A stored gid above 0 is returned without asking the server.
            if (local != null && local.gid > 0) {
                return local.gid;
            }
        } catch (SQLException e) {
            AppLogger.error(TAG, "query notification failed: " + e.getMessage());
        }
        // Without fromNet, a missing or zero stored gid gives 0.
        if (!fromNet) {
            return 0;
        }
        // A null callback means server errors are not reported; they give 0.
        Notification n = requestOne(nid, null);
        return n != null ? n.gid : 0;
    }

    // ---------------------------------------------------------------- untreated

    public void getUntreatCount(Callback callback) {
        // Runs on the caller's thread and delivers the unread count as an Integer.
        try {
            CallbackUtils.successCallback(callback, Integer.valueOf(queryUnread(-1L, -1).size()));
        } catch (SQLException e) {
            CallbackUtils.sqlExceptionErrorCallback(callback);
        }
    }

    /** Unread notifications from the local store; with fromNet the newest page is pulled from the server first. */
    public void loadUntreatNotifies(final long lastId, final int count, final Callback callback, final boolean fromNet) {
        async(new Runnable() {
            @Override
            public void run() {
                // The page is pulled with a null callback, so its errors are silent; the store is
                // refreshed before the unread query below reads it.
                if (fromNet) {
                    requestPage(-1L, PAGE_COUNT, PB_GetNotificationsReq.PB_Type.RECEIVE,
                            PB_GetNotificationsReq.PB_SortType.SORT_BY_MID, null);
                }
                try {
                    CallbackUtils.successCallback(callback, lines(queryUnread(lastId, count)));
                } catch (SQLException e) {
                    CallbackUtils.sqlExceptionErrorCallback(callback);
                }
            }
        });
    }

    /** Pulls the newest page into the local store. */
    public void sync() {
        // lastId -1 requests the newest page, and the null callback means only the store is
        // updated.
        fetchNotifyPage(-1L, PAGE_COUNT, null);
    }

    // ---------------------------------------------------------------- favourite / archive

    public void archiveNotify(long nid, boolean archive, Callback callback) {
        // Only archive is set, so sendUserAction changes only the stored archive flag.
        PB_NotifyUserAction action = new PB_NotifyUserAction();
        action.archive = archive;
        sendUserAction(nid, action, callback);
    }

    /** Tells the server the user has read the notification, then marks the stored copy read. */
    public void markRead(long nid, Callback callback) {
        PB_NotifyUserAction action = new PB_NotifyUserAction();
        action.read = true;
        sendUserAction(nid, action, callback);
    }

    /** Sends the user's action on one notification, then applies it to the stored copy. */
    private void sendUserAction(final long nid, final PB_NotifyUserAction action, Callback answer) {
        // Every answer, success or error, is posted to the main thread.
        final Callback callback = onMain(answer);
        async(new Runnable() {
            @Override
            public void run() {
                PB_ModNotificationReq req = new PB_ModNotificationReq();
                PB_Notification pb = new PB_Notification();
                pb.nid = nid;
                pb.action = action;
                req.notification = pb;
                PB_ModNotificationRsp rsp = request(ProtocolCodes.NOTIFY_USER_ACTION, req, PB_ModNotificationRsp.class, callback);
                if (rsp == null || failed(rsp.result, callback)) {
                    return;
                }
                // The success data is the updated stored copy, or null when none was stored or
                // reading it failed.
                Notification local = null;
                try {
                    local = dao.queryById(nid);
                    if (local != null) {
                        // Fields left null in the action keep their stored values.
                        if (action.archive != null) {
                            local.setArchive(action.archive);
                        }
                        if (action.read != null) {
                            local.setRead(action.read);
                        }
                        dao.updateRecord(local);
                    }
                } catch (SQLException e) {
                    AppLogger.error(TAG, "user action stored locally failed: " + e.getMessage());
                }
                CallbackUtils.successCallback(callback, local);
            }
        });
    }

    // ---------------------------------------------------------------- send

    /** Publishes or updates the notification in the background; delivers its server id on the main thread. */
    public static void send(final Notification notification, Callback answer) {
        // Answers are posted to the main thread, while the request itself runs in the background.
        final Callback callback = onMain(answer);
        async(new Runnable() {
            @Override
            public void run() {
                // A server id above 0 means the notification was published before, so it is edited
                // instead of added.
                if (notification.getServerId() > 0) {
                    updateNotification(notification, callback);
                } else {
                    createNotification(notification, callback);
                }
            }
        });
    }

    /** Publishes a new notification; delivers its server id. Blocking. */
    public static void createNotification(Notification notification, Callback callback) {
        PB_AddNotificationReq req = new PB_AddNotificationReq();
        PB_Notification pb = new PB_Notification();
        NotificationConverter.fillPbNotification(notification, pb);
        req.notification = pb;
        PB_AddNotificationRsp rsp = request(ProtocolCodes.NOTIFY_ADD, req, PB_AddNotificationRsp.class, callback);
        if (rsp == null || failed(rsp.result, callback)) {
            return;
        }
        // Without a returned nid the server id stays as it was, and that value is what the
        // callback receives.
        if (rsp.nid != null) {
            notification.setServerId(rsp.nid);
        }
        // The sent state and server id are stored only after the server accepts the notification.
        notification.setSendStatus(SendStatus.SUCCESS);
        saveLocal(notification);
        // The success data is the server id as a Long.
        CallbackUtils.successCallback(callback, Long.valueOf(notification.getServerId()));
    }

    /** Sends the edit of a published notification; delivers its server id. Blocking. */
    public static void updateNotification(Notification notification, Callback callback) {
        PB_ModNotificationReq req = new PB_ModNotificationReq();
        PB_Notification pb = new PB_Notification();
        NotificationConverter.fillPbNotification(notification, pb);
        req.notification = pb;
        PB_ModNotificationRsp rsp = request(ProtocolCodes.NOTIFY_MODIFY, req, PB_ModNotificationRsp.class, callback);
        if (rsp == null || failed(rsp.result, callback)) {
            return;
        }
        // The server id is unchanged by an edit; only the send status and the stored copy are
        // updated.
        notification.setSendStatus(SendStatus.SUCCESS);
        saveLocal(notification);
        CallbackUtils.successCallback(callback, Long.valueOf(notification.getServerId()));
    }

    /** Withdraws the own notification scheduled for {@code scheduledTime} so it can be edited again. */
    public void requestReverse(final long scheduledTime, final Callback callback) {
        async(new Runnable() {
            @Override
            public void run() {
                List<Long> ids = new ArrayList<Long>();
                try {
                    QueryBuilder<Notification, Integer> qb = DaoResolver.daoFor(Notification.class).queryBuilder();
                    // Rows are matched on the exact publish time.
                    qb.where().eq("publish_time", scheduledTime);
                    long me = MoaApplication.getInstance2().getCurrentUserId();
                    for (Notification n : qb.query()) {
                        // Only the current user's rows that already have a server id are
                        // withdrawn.
                        if (n.getServerId() > 0 && String.valueOf(me).equals(n.getCreatedBy())) {
                            ids.add(n.getServerId());
                        }
                    }
                } catch (SQLException e) {
                    CallbackUtils.sqlExceptionErrorCallback(callback);
                    return;
                }
                // With no such row, NOT_EXIST is reported and the server is not asked.
                if (ids.isEmpty()) {
                    CallbackUtils.errorCallback(callback, ErrorCodes.NOT_EXIST);
                    return;
                }
                PB_DelNotificationReq req = new PB_DelNotificationReq();
                // All matching ids are withdrawn in one request.
                req.nid = ids;
                PB_DelNotificationRsp rsp = request(ProtocolCodes.NOTIFY_DELETE, req, PB_DelNotificationRsp.class, callback);
                if (rsp == null || failed(rsp.result, callback)) {
                    return;
                }
                try {
                    // The local rows are deleted only after the server accepts; a local failure is
                    // logged, and success is still delivered.
                    dao.batchDelete(ids);
                } catch (SQLException e) {
                    AppLogger.error(TAG, "delete reversed failed: " + e.getMessage());
                }
                // The success data is the list of withdrawn server ids.
                CallbackUtils.successCallback(callback, ids);
            }
        });
    }

    // ---------------------------------------------------------------- statistics

    /**
     * Statistics of a notification in the report's fields: read -> read*, unread -> share*,
     * answered -> rank*, unanswered -> download*, abstained -> view*.
     */
    private static OprtStatsReport toReport(PB_GetStatisticsRsp rsp) {
        // Missing counts become 0, and missing user lists become an empty immutable list.
        OprtStatsReport report = new OprtStatsReport();
        report.readCount = value(rsp.read_num);
        report.readIds = list(rsp.read_user);
        report.shareCount = value(rsp.unread_num);
        report.shareIds = list(rsp.unread_user);
        report.rankCount = value(rsp.answer_num);
        report.rankEntries = new ArrayList<OprtStatsReport.ScoredEntry>();
        if (rsp.answers != null) {
            for (PB_GetStatisticsRsp.PB_UserAnswer a : rsp.answers) {
                // A missing uid or feedback time becomes 0, and the answer text is passed as it
                // is.
                report.rankEntries.add(new OprtStatsReport.ScoredEntry(a.uid == null ? 0 : a.uid, a.answer,
                        a.fbtime == null ? 0 : a.fbtime));
            }
        }
        report.downloadCount = value(rsp.unanswer_num);
        report.downloadIds = list(rsp.unanswer_user);
        report.viewCount = value(rsp.obstain_num);
        report.viewIds = list(rsp.obstain_user);
        return report;
    }

    private static int value(Integer i) {
        return i == null ? 0 : i;
    }

    private static List<Long> list(List<Long> l) {
        return l == null ? Collections.<Long>emptyList() : l;
    }

    /**
     * Answers with the OprtStatsReport built by toReport.
     */
    private void requestStatistics(final PB_GetStatisticsReq req, final Callback callback) {
        async(new Runnable() {
            @Override
            public void run() {
                PB_GetStatisticsRsp rsp = request(ProtocolCodes.NOTIFY_GET_STATISTICS, req, PB_GetStatisticsRsp.class, callback);
                if (rsp == null || failed(rsp.result, callback)) {
                    return;
                }
                CallbackUtils.successCallback(callback, toReport(rsp));
            }
        });
    }

    /** Counts only. */
    public void queryReadStatistics(long nid, Callback callback) {
        PB_GetStatisticsReq req = new PB_GetStatisticsReq();
        req.nid = nid;
        // Without detail, only the counts are asked for, not the user lists.
        req.detail = false;
        requestStatistics(req, callback);
    }

    public void loadReadStats(long nid, boolean read, Callback callback) {
        PB_GetStatisticsReq req = new PB_GetStatisticsReq();
        req.nid = nid;
        req.detail = true;
        // read true asks for the readers only, and false asks for those who have not read.
        req.get_read = read;
        req.get_unread = !read;
        requestStatistics(req, callback);
    }

    public void loadAnswerStats(long nid, ReadFilter filter, Callback callback) {
        PB_GetStatisticsReq req = new PB_GetStatisticsReq();
        req.nid = nid;
        req.detail = true;
        // At most one flag is true; a null filter sets all three to false.
        req.get_answer = filter == ReadFilter.ANSWER;
        req.get_unanswer = filter == ReadFilter.UN_ANSWER;
        req.get_obstain = filter == ReadFilter.OBSTAIN;
        requestStatistics(req, callback);
    }

    // ---------------------------------------------------------------- remind

    private static SharedPreferences prefs() {
        // Private mode, opened from the application context on each call.
        return MoaApplication.getInstance2().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** True when the last reminder of {@code nid} is at least {@code interval} before {@code now}. */
    public boolean isRemindAllowed(long nid, long now, long interval) {
        // A notification never reminded reads 0, so the reminder is allowed once now is at least
        // interval. For example, last 1000, now 4000 and interval 3000 gives 3000 >= 3000, so
        // true.
        long last = prefs().getLong(KEY_REMIND_PREFIX + nid, 0L);
        return now - last >= interval;
    }

    public void saveRemindTime(long nid, long time) {
        // apply writes in the background, so the new time is visible to reads at once but reaches
        // disk later.
        prefs().edit().putLong(KEY_REMIND_PREFIX + nid, time).apply();
    }

    public void remindUsers(final long nid, final PB_RemindUsersReq.PB_RemindType type, final Callback callback) {
        async(new Runnable() {
            @Override
            public void run() {
                PB_RemindUsersReq req = new PB_RemindUsersReq();
                req.nid = nid;
                req.type = type;
                // The success callback carries no data.
                PB_RemindUsersRsp rsp = request(ProtocolCodes.NOTIFY_REMIND_USERS, req, PB_RemindUsersRsp.class, callback);
                if (rsp == null || failed(rsp.result, callback)) {
                    return;
                }
                CallbackUtils.successCallback(callback);
            }
        });
    }

    /** The remind interval last loaded or set; null when never. */
    public static Long getRemindInterval() {
        SharedPreferences sp = prefs();
        // contains separates a value that was never set, which gives null, from a stored 0.
        return sp.contains(KEY_INTERVAL) ? Long.valueOf(sp.getLong(KEY_INTERVAL, 0L)) : null;
    }

    public static void loadRemindInterval(final Callback callback) {
        async(new Runnable() {
            @Override
            public void run() {
                PB_GetNotificationIntervalRsp rsp = request(ProtocolCodes.NOTIFY_GET_INTERVAL,
                        new PB_GetNotificationIntervalReq(), PB_GetNotificationIntervalRsp.class, callback);
                if (rsp == null || failed(rsp.result, callback)) {
                    return;
                }
                // A null interval from the server leaves the stored value unchanged.
                if (rsp.interval != null) {
                    prefs().edit().putLong(KEY_INTERVAL, rsp.interval).apply();
                }
                // The callback gets the server's interval, which may be null.
                CallbackUtils.successCallback(callback, rsp.interval);
            }
        });
    }

    public static void setRemindInterval(final long interval, final Callback callback) {
        async(new Runnable() {
            @Override
            public void run() {
                PB_SetNotificationIntervalReq req = new PB_SetNotificationIntervalReq();
                req.interval = interval;
                PB_SetNotificationIntervalRsp rsp = request(ProtocolCodes.NOTIFY_SET_INTERVAL, req,
                        PB_SetNotificationIntervalRsp.class, callback);
                if (rsp == null) {
                    return;
                }
                // The same check as failed().
                if (rsp.result != null && rsp.result != 0) {
                    CallbackUtils.errorCallback(callback, rsp.result.intValue());
                    return;
                }
                // The requested interval is stored only after the server accepts it, so
                // getRemindInterval reflects the server's state.
                prefs().edit().putLong(KEY_INTERVAL, interval).apply();
                CallbackUtils.successCallback(callback);
            }
        });
    }
}
