/*
 * Service for the company feed. It keeps moments in MomentDaoImpl, a few feed flags in the
 * "moment_state" preferences, and the last-read labels in static fields. The asynchronous methods
 * queue work on one single-thread executor, so they run one after another in the order they were
 * queued. They report through CallbackUtils. The query methods return a CallbackInfo and block the
 * caller's thread. Sending a moment stores it as SENDING first. addMoment then uploads its
 * pictures, publishes it, and updates the same row to SUCCESS or FAILURE. Server lists and single
 * moments are saved to the database as they arrive.
 */
package com.garsadex.pocket.moment.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.CompletionCallback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.common.service.AttachmentService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.moment.dao.MomentDaoImpl;
import com.garsadex.pocket.moment.net.MomentProtobufNet;
import com.garsadex.pocket.moment.pojo.Moment;
import com.garsadex.pocket.moment.pojo.MomentCategory;
import com.garsadex.pocket.moment.vo.MomentDeleteResult;
import com.garsadex.pocket.moment.vo.MomentLineVo;
import com.garsadex.pocket.protobuf.PB_WorkMoment;
import com.garsadex.pocket.protobuf.PB_WorkMomentAddRsp;
import com.garsadex.pocket.protobuf.PB_WorkMomentBlackRsp;
import com.garsadex.pocket.protobuf.PB_WorkMomentCheckBlackRsp;
import com.garsadex.pocket.protobuf.PB_WorkMomentCheckRsp;
import com.garsadex.pocket.protobuf.PB_WorkMomentGetCategoryRsp;
import com.garsadex.pocket.protobuf.PB_WorkMomentGetFixedCategoryRsp;
import com.garsadex.pocket.protobuf.PB_WorkMomentGetRsp;
import com.garsadex.pocket.protobuf.PB_WorkMomentListRsp;
import com.garsadex.pocket.protobuf.PB_WorkMomentSetCategoryRsp;
import com.garsadex.pocket.protobuf.PB_RpReply;
import com.garsadex.pocket.reply.data.ReplyConverter;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.reply.vo.ReplyLineVo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.pocket.utils.filenet.upload2.QiniuUploader;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The company feed: moments kept in the local database (MomentDaoImpl) and the feed state flags.
 * Its requests go to the server through MomentProtobufNet; the asynchronous methods run on a
 * background thread.
 */
public class MomentService {

    private static final String TAG = "MomentService";
    private static final String PREFS = "moment_state";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_HAS_NEW = "has_new";
    private static final String KEY_PUBLISH_DISABLED = "publish_disabled";
    /**
     * Single thread: a task that queues another, as createMoment does with addMoment, does not run
     * it inline but puts it behind the tasks already waiting.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private static final MomentDaoImpl dao = MomentDaoImpl.instance;

    /** The labels last read, the person they were read for and their version. */
    private static List<MomentCategory> categories;
    /**
     * The cache is used only while this matches the current user id, so after an account switch
     * the labels are read again.
     */
    private static long categoriesPid;
    /**
     * Sent back by saveCategories. It is 0 until the labels have been loaded or saved once.
     */
    private static long categoriesVersion;

    // ======== state ========

    private static SharedPreferences prefs() {
        return MoaApplication.getInstance2().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Whether the feed is open for this company (last known state). */
    public static boolean isEnabled() {
        // True until a value has been stored under this key.
        return prefs().getBoolean(KEY_ENABLED, true);
    }

    /** Whether a moment came in that the user has not seen. */
    public static boolean hasNewMoment() {
        return prefs().getBoolean(KEY_HAS_NEW, false);
    }

    /** Whether the current user may not publish (blacklisted). */
    public static boolean isPublishDisabled() {
        return prefs().getBoolean(KEY_PUBLISH_DISABLED, false);
    }

    /** Clears the "new moment" mark once the list has been refreshed. */
    public static void resetListState(Callback callback) {
        // apply writes in the background, but later reads in this process already see false. The
        // callback gets no data.
        prefs().edit().putBoolean(KEY_HAS_NEW, false).apply();
        CallbackUtils.successCallback(callback);
    }

    /** Asks the server whether the company's blacklist lets the user publish, and keeps it. */
    public static void refreshListState(final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PB_WorkMomentCheckBlackRsp rsp = MomentProtobufNet.checkBlack();
                    // The flag is updated only on a zero or missing result. Publishing counts as
                    // disabled only when avail is present and 0.
                    if (rsp.result == null || rsp.result == 0) {
                        prefs().edit().putBoolean(KEY_PUBLISH_DISABLED, rsp.avail != null && rsp.avail == 0).apply();
                    }
                    // The response is handed to the callback whether the flag was updated or not.
                    CallbackUtils.handleResp(callback, rsp);
                } catch (IOException e) {
                    netError("refresh list state", e, callback);
                }
            }
        });
    }

    /** Asks the server whether a moment came in that the user has not read; the data is a Boolean. */
    public static void fetchNewMoment(final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PB_WorkMomentCheckRsp rsp = MomentProtobufNet.check();
                    // On an error result the stored flag is left as it was.
                    if (rsp.result != null && rsp.result != 0) {
                        CallbackUtils.errorCallback(callback, rsp.result);
                        return;
                    }
                    // Only the value 1 counts as new; null or any other value stores false.
                    boolean hasNew = rsp.new_wm != null && rsp.new_wm == 1;
                    prefs().edit().putBoolean(KEY_HAS_NEW, hasNew).apply();
                    CallbackUtils.successCallback(callback, Boolean.valueOf(hasNew));
                } catch (IOException e) {
                    netError("fetch new moment", e, callback);
                }
            }
        });
    }

    /** The current user's contact changed: the cached lines keep their own copies, nothing to store. */
    public static void update(Contact contact) {
        // Only logs; nothing is stored or refreshed.
        AppLogger.debug(TAG, "contact updated: " + (contact == null ? null : contact.serverId));
    }

    /** The labels changed on the server: reads them again. */
    public static void handleTagChange(Callback callback) {
        // force skips the cached labels.
        loadCategories(true, callback);
    }

    /** The company's blacklist changed: asks again whether the user may publish. */
    public static void handleBlacklistChange(Callback callback) {
        refreshListState(callback);
    }

    // ======== local ========

    private static MomentLineVo toLine(Moment moment) {
        // Local moments carry no comments, so the line gets an empty reply list.
        return moment == null ? null : MomentLineVo.Factory.create(moment, new ArrayList<ReplyLineVo>());
    }

    /** A line of a moment from the server, with its comments and likes. */
    private static MomentLineVo toLine(Moment moment, List<PB_RpReply> pbReplies) {
        List<Reply> replies = new ArrayList<Reply>();
        // A null list from the server gives a line with no replies.
        if (pbReplies != null) {
            for (PB_RpReply pb : pbReplies) {
                replies.add(ReplyConverter.fromPb(pb));
            }
        }
        return MomentLineVo.Factory.create(moment, ReplyLineVo.fromReplies(replies));
    }

    /**
     * Marks the result as an error with this code and leaves data and dataList unset.
     */
    private static <T> Callback.CallbackInfo<T> error(int code) {
        Callback.CallbackInfo<T> info = new Callback.CallbackInfo<T>();
        info.error = true;
        info.errorCode = code;
        return info;
    }

    /** Sent moments older than lastServerId (all when 0), newest first, then the unsent ones. */
    public static Callback.CallbackInfo<MomentLineVo> queryLocalMoments(long lastServerId, int limit) {
        Callback.CallbackInfo<MomentLineVo> info = new Callback.CallbackInfo<MomentLineVo>();
        try {
            List<MomentLineVo> lines = new ArrayList<MomentLineVo>();
            // Unsent moments are added only for the first page (lastServerId of 0 or below),
            // before the sent ones, so later pages do not repeat them.
            if (lastServerId <= 0) {
                for (Moment m : dao.queryUnsent()) {
                    lines.add(toLine(m));
                }
            }
            // limit applies only to this query, so a first page can be longer. Example: 2 unsent
            // and limit 10 gives up to 12 lines.
            for (Moment m : dao.queryByPage(lastServerId, limit)) {
                lines.add(toLine(m));
            }
            info.dataList = lines;
        } catch (SQLException e) {
            AppLogger.error(TAG, "query local moments", e);
            return error(ErrorCodes.DEFAULT_ERROR);
        }
        return info;
    }

    public static Callback.CallbackInfo<MomentLineVo> queryLocalMoment(long serverId) {
        Callback.CallbackInfo<MomentLineVo> info = new Callback.CallbackInfo<MomentLineVo>();
        try {
            // When no row has this server id, data is null and the result is not an error.
            info.data = toLine(dao.queryByServerId(serverId));
        } catch (SQLException e) {
            AppLogger.error(TAG, "query local moment " + serverId, e);
            return error(ErrorCodes.DEFAULT_ERROR);
        }
        return info;
    }

    /** The line of a local moment by its local id. */
    public static Callback.CallbackInfo<MomentLineVo> queryLine(int id) {
        Callback.CallbackInfo<MomentLineVo> info = new Callback.CallbackInfo<MomentLineVo>();
        try {
            info.data = toLine(dao.queryById(id));
        } catch (SQLException e) {
            AppLogger.error(TAG, "query line " + id, e);
            return error(ErrorCodes.DEFAULT_ERROR);
        }
        return info;
    }

    /** Stores a new moment as SENDING and sends it; the callback gets the stored moment. */
    public static void createMoment(final Moment moment, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Local time for now; on success it is replaced by the server's publish time
                    // when one is given.
                    moment.createdTime = System.currentTimeMillis();
                    moment.sendStatus = SendStatus.SENDING;
                    // The returned row id is kept on the moment, cast to int, so addMoment later
                    // updates the same row.
                    long id = dao.saveObjectWithId(moment, 0);
                    moment.id = (int) id;
                } catch (SQLException e) {
                    AppLogger.error(TAG, "create moment", e);
                    CallbackUtils.errorCallback(callback, ErrorCodes.DEFAULT_ERROR);
                    return;
                }
                // Queued on the same executor, so the send starts after any tasks already waiting.
                addMoment(moment, callback);
            }
        });
    }

    /** Sends a stored moment to the server; it is marked FAILURE when it cannot be sent. */
    public static void addMoment(final Moment moment, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Starts as DEFAULT_ERROR, so failures that carry no code of their own report
                // that.
                int errorCode = ErrorCodes.DEFAULT_ERROR;
                try {
                    // Pictures go first. A failed upload is thrown as a plain IOException, so it
                    // is logged and reported as DEFAULT_ERROR.
                    if (!uploadPictures(moment)) {
                        throw new IOException("a picture of the moment was not uploaded");
                    }
                    PB_WorkMomentAddRsp rsp = MomentProtobufNet.add(moment);
                    // A missing result counts as 0.
                    errorCode = rsp.result == null ? 0 : rsp.result;
                    // Success needs both a zero result and a server id. A zero result without wmid
                    // falls through with code 0, which is reported as DEFAULT_ERROR at the end.
                    if (errorCode == 0 && rsp.wmid != null) {
                        moment.serverId = rsp.wmid;
                        // The server's time and version are used only when present; otherwise the
                        // local values stay.
                        moment.createdTime = rsp.publish_time == null ? moment.createdTime : rsp.publish_time;
                        moment.version = rsp.version == null ? moment.version : rsp.version.intValue();
                        moment.uid = MoaApplication.getInstance2().getCurrentUserId();
                        moment.sendStatus = SendStatus.SUCCESS;
                        // The same local row is updated, now holding the server id and SUCCESS.
                        dao.saveObjectWithId(moment, moment.id);
                        CallbackUtils.successCallback(callback, moment);
                        return;
                    }
                } catch (MomentProtobufNet.MomentNetException e) {
                    // Caught before IOException so the transport code is kept for the callback.
                    errorCode = e.errorCode;
                } catch (IOException e) {
                    AppLogger.error(TAG, "add moment", e);
                } catch (SQLException e) {
                    // A database error here also goes through the failure path below.
                    AppLogger.error(TAG, "save sent moment", e);
                }
                AppLogger.warn(TAG, "add moment failed: " + errorCode);
                // Set on the object even when it has no row to save, so the caller's instance
                // shows the failure.
                moment.sendStatus = SendStatus.FAILURE;
                try {
                    // Only a moment with a local row is updated. A moment passed to addMoment
                    // without a row is left unsaved.
                    if (moment.id > 0) {
                        dao.saveObjectWithId(moment, moment.id);
                    }
                } catch (SQLException e) {
                    AppLogger.error(TAG, "mark moment failed", e);
                }
                // Code 0 is mapped to DEFAULT_ERROR, so an error callback never carries 0.
                CallbackUtils.errorCallback(callback, errorCode == 0 ? ErrorCodes.DEFAULT_ERROR : errorCode);
            }
        });
    }

    /**
     * Uploads the moment's pictures that are on this device, one by one as the chat's picture
     * sender does (token, then the file); false when one fails. Blocking.
     */
    private static boolean uploadPictures(Moment moment) {
        if (moment.attachmentList == null) {
            // No attachment list means there is nothing to upload, which counts as success.
            return true;
        }
        AttachmentService service = new AttachmentService();
        for (Attachment attachment : moment.attachmentList) {
            // Only an attachment whose attachInfo reads "picture" and for which toUploadInfo gives
            // info is uploaded; all others are skipped.
            UploadInfo info = attachment.attachInfo != null && "picture".equals(new String(attachment.attachInfo))
                    ? service.toUploadInfo(attachment.attachValue) : null;
            if (info == null) {
                continue;
            }
            // The latch lets this thread block until the uploader's callback reports the end of
            // the upload.
            final CountDownLatch done = new CountDownLatch(1);
            // An array because the anonymous callback can only capture final locals, and it needs
            // to write the result.
            final boolean[] uploaded = new boolean[1];
            new QiniuUploader().uploadFile(info, null, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> result) {
                    // errorCode 3 is progress; the end comes with 1 (done) or 2 (failed)
                    if (result.error || result.errorCode != 3) {
                        uploaded[0] = !result.error;
                        done.countDown();
                    }
                }
            });
            try {
                // Waits up to 60 seconds for each picture. A timeout or a failure returns false at
                // once, and the remaining pictures are not tried.
                if (!done.await(60, TimeUnit.SECONDS) || !uploaded[0]) {
                    AppLogger.warn(TAG, "picture not uploaded: " + info.key);
                    return false;
                }
            } catch (InterruptedException e) {
                // An interrupted wait counts as a failed upload.
                return false;
            }
        }
        return true;
    }

    /** Sends the unsent moment with this local id again. */
    public static void resendMoment(final int id, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Moment moment;
                try {
                    moment = dao.queryById(id);
                    if (moment != null) {
                        // Marked SENDING with a new time and saved before the send, so the stored
                        // row shows that it is sending while addMoment runs.
                        moment.sendStatus = SendStatus.SENDING;
                        moment.createdTime = System.currentTimeMillis();
                        dao.saveObjectWithId(moment, id);
                    }
                } catch (SQLException e) {
                    AppLogger.error(TAG, "resend moment " + id, e);
                    CallbackUtils.errorCallback(callback, ErrorCodes.DEFAULT_ERROR);
                    return;
                }
                if (moment == null) {
                    // No row with this id gives DEFAULT_ERROR and nothing is sent.
                    CallbackUtils.errorCallback(callback, ErrorCodes.DEFAULT_ERROR);
                } else {
                    addMoment(moment, callback);
                }
            }
        });
    }

    /** Deletes an unsent moment by its local id. */
    public static void deleteMoment(final int id, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The flag false goes with a local id here, as true goes with a server id in
                    // the server delete below.
                    dao.removeMoment(false, id);
                    CallbackUtils.successCallback(callback);
                } catch (SQLException e) {
                    AppLogger.error(TAG, "delete moment " + id, e);
                    CallbackUtils.errorCallback(callback, ErrorCodes.DEFAULT_ERROR);
                }
            }
        });
    }

    // ======== server ========

    /** Deletes a sent moment on the server (its author, or a manager of the feed), then here. */
    public static void deleteMoment(final long serverId, boolean owner, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Long> ids = new ArrayList<Long>();
                    ids.add(serverId);
                    // del calls this callback before it returns, on this executor thread, so the
                    // local removal and the caller's callback happen inside this task.
                    MomentProtobufNet.del(ids, new Callback() {
                        @Override
                        public <T> void deliver(CallbackInfo<T> info) {
                            // A request-level error gives its own code. Otherwise only one id was
                            // sent, so the first per-id result holds the code.
                            int code = info.error ? info.errorCode : ((MomentDeleteResult) info.dataList.get(0)).errorCode;
                            // ALREADY_DELETED also removes the local copy, but the caller still
                            // gets it as an error code.
                            if (code == 0 || code == ErrorCodes.ALREADY_DELETED) {
                                try {
                                    dao.removeMoment(true, serverId);
                                } catch (SQLException e) {
                                    AppLogger.error(TAG, "remove deleted moment " + serverId, e);
                                }
                            }
                            if (code == 0) {
                                CallbackUtils.successCallback(callback);
                            } else {
                                CallbackUtils.errorCallback(callback, code);
                            }
                        }
                    });
                } catch (IOException e) {
                    netError("delete moment " + serverId, e, callback);
                }
            }
        });
    }

    /**
     * A page of the feed from the server (type 1: the user's own), older than lastServerId; the
     * moments are stored and deleted ones removed. Blocking.
     */
    public static Callback.CallbackInfo<MomentLineVo> queryNetMoments(int type, long lastServerId, int limit,
                                                                      boolean keywordDisabled, String keyword) {
        try {
            // Only type 1 filters by the current user; any other type asks for the whole feed.
            long onlyPid = type == 1 ? MoaApplication.getInstance2().getCurrentUserId() : 0;
            PB_WorkMomentListRsp rsp = MomentProtobufNet.list(lastServerId, limit, onlyPid,
                    keywordDisabled ? null : keyword);
            if (rsp.result != null && rsp.result != 0) {
                return error(rsp.result);
            }
            Callback.CallbackInfo<MomentLineVo> info = new Callback.CallbackInfo<MomentLineVo>();
            List<MomentLineVo> lines = new ArrayList<MomentLineVo>();
            if (rsp.workmoments != null) {
                for (PB_WorkMoment pb : rsp.workmoments) {
                    Moment m = MomentProtobufNet.fromPb(pb);
                    // Saved by server id, and the returned row id is stored on the line's moment,
                    // cast to int.
                    m.id = (int) dao.save(m, m.serverId);
                    lines.add(toLine(m, pb.replys));
                }
            }
            // Moments the server reports as deleted are removed after the page is saved; they do
            // not affect the returned lines.
            if (rsp.del_wmids != null && !rsp.del_wmids.isEmpty()) {
                dao.deleteByServerIds(rsp.del_wmids);
            }
            info.dataList = lines;
            return info;
        } catch (MomentProtobufNet.MomentNetException e) {
            // The transport code is returned as the error code.
            return error(e.errorCode);
        } catch (IOException e) {
            AppLogger.error(TAG, "moment list", e);
        } catch (SQLException e) {
            AppLogger.error(TAG, "save moment list", e);
        }
        // Other IO and database failures end here with DEFAULT_ERROR.
        return error(ErrorCodes.DEFAULT_ERROR);
    }

    public static Callback.CallbackInfo<MomentLineVo> queryNetMoment(long serverId) {
        try {
            PB_WorkMomentGetRsp rsp = MomentProtobufNet.get(serverId);
            if (rsp.result != null && rsp.result != 0) {
                return error(rsp.result);
            }
            Callback.CallbackInfo<MomentLineVo> info = new Callback.CallbackInfo<MomentLineVo>();
            // An answer without a moment gives data null and no error.
            if (rsp.workmoment != null) {
                Moment m = MomentProtobufNet.fromPb(rsp.workmoment);
                m.id = (int) dao.save(m, m.serverId);
                info.data = toLine(m, rsp.workmoment.replys);
            }
            return info;
        } catch (MomentProtobufNet.MomentNetException e) {
            return error(e.errorCode);
        } catch (IOException e) {
            AppLogger.error(TAG, "moment " + serverId, e);
        } catch (SQLException e) {
            AppLogger.error(TAG, "save moment " + serverId, e);
        }
        return error(ErrorCodes.DEFAULT_ERROR);
    }

    /** The company's blacklist; the data list holds the contacts on it that this device has. */
    public static void loadBlacklist(final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PB_WorkMomentBlackRsp rsp = MomentProtobufNet.blacklist();
                    if (rsp.result != null && rsp.result != 0) {
                        CallbackUtils.errorCallback(callback, rsp.result);
                    } else {
                        CallbackUtils.successCallback(callback, ContactService.queryContacts(rsp.pids));
                    }
                } catch (IOException e) {
                    netError("blacklist", e, callback);
                }
            }
        });
    }

    /** Replaces the company's blacklist with these persons. */
    public static void updateBlacklist(final List<Long> ids, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The raw response goes to the callback; a transport failure goes to netError.
                    CallbackUtils.handleResp(callback, MomentProtobufNet.changeBlacklist(ids));
                } catch (IOException e) {
                    netError("update blacklist", e, callback);
                }
            }
        });
    }

    /**
     * The labels (the data list of MomentCategory): those last read for this user unless force, else
     * from the server. A CompletionCallback is told when the server is asked.
     */
    public static void loadCategories(final boolean force, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Read on the executor thread when the task runs, not when it was queued.
                long pid = MoaApplication.getInstance2().getCurrentUserId();
                if (!force && categories != null && categoriesPid == pid) {
                    // A copy is returned, so a caller that changes the list does not change the
                    // cache.
                    CallbackUtils.successCallback(callback, new ArrayList<MomentCategory>(categories));
                    return;
                }
                // onComplete is called only on a cache miss, before the request is sent.
                if (callback instanceof CompletionCallback) {
                    ((CompletionCallback) callback).onComplete();
                }
                try {
                    PB_WorkMomentGetCategoryRsp rsp = MomentProtobufNet.categories();
                    // An error result leaves the cached labels, owner and version as they were.
                    if (rsp.result != null && rsp.result != 0) {
                        CallbackUtils.errorCallback(callback, rsp.result);
                        return;
                    }
                    categories = MomentProtobufNet.toCategories(rsp.category);
                    categoriesPid = pid;
                    // A missing version is stored as 0.
                    categoriesVersion = rsp.version == null ? 0 : rsp.version;
                    CallbackUtils.successCallback(callback, new ArrayList<MomentCategory>(categories));
                } catch (IOException e) {
                    netError("categories", e, callback);
                }
            }
        });
    }

    /** The company's fixed labels for activities (the data list of MomentCategory). */
    public static void loadActivityCategories(final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PB_WorkMomentGetFixedCategoryRsp rsp = MomentProtobufNet.fixedCategories();
                    if (rsp.result != null && rsp.result != 0) {
                        CallbackUtils.errorCallback(callback, rsp.result);
                    } else {
                        CallbackUtils.successCallback(callback, MomentProtobufNet.toCategories(rsp.fixed));
                    }
                } catch (IOException e) {
                    netError("activity categories", e, callback);
                }
            }
        });
    }

    /** Replaces the labels on the server and keeps them as the ones last read. */
    public static void saveCategories(final List<MomentCategory> labels, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sends the version from the last load or save; if neither has happened yet,
                    // that is 0.
                    PB_WorkMomentSetCategoryRsp rsp = MomentProtobufNet.setCategories(labels, categoriesVersion);
                    if (rsp.result != null && rsp.result != 0) {
                        CallbackUtils.errorCallback(callback, rsp.result);
                        return;
                    }
                    // The cache becomes a copy of the saved labels, owned by the current user, so
                    // the next loadCategories without force needs no request.
                    categories = new ArrayList<MomentCategory>(labels);
                    categoriesPid = MoaApplication.getInstance2().getCurrentUserId();
                    categoriesVersion = rsp.version == null ? 0 : rsp.version;
                    CallbackUtils.successCallback(callback);
                } catch (IOException e) {
                    netError("save categories", e, callback);
                }
            }
        });
    }

    /** A request that failed in the transport: its code, else the default error. */
    private static void netError(String what, IOException e, Callback callback) {
        AppLogger.error(TAG, what, e);
        // MomentNetException keeps its transport code; any other IOException becomes
        // DEFAULT_ERROR.
        CallbackUtils.errorCallback(callback, e instanceof MomentProtobufNet.MomentNetException
                ? ((MomentProtobufNet.MomentNetException) e).errorCode : ErrorCodes.DEFAULT_ERROR);
    }
}
