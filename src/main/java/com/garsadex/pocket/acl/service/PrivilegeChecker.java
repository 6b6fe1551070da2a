/*
 * Caches, per signed-in user, the roles and verifier ids for each management privilege type, keyed
 * by type code, both in memory and as a preference string. Checks read this cache through entryOf,
 * which reloads it when the user changes and, if the data is stale or was never synced, queues one
 * background sync without waiting for it. A sync (fetchNow) passes its reply through
 * handleAclResult and store, which replace the whole map, persist it and then broadcast
 * ACTION_PRIVILEGE_CHANGED. Assign-info reads and updates are server round trips on the same
 * single-thread executor, and an update is followed by a sync.
 */
package com.garsadex.pocket.acl.service;

import android.content.Intent;
import android.text.TextUtils;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.acl.vo.AssignInfo;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_PrvlgItem;
import com.garsadex.pocket.protobuf.PB_PrvlgManSyncReq;
import com.garsadex.pocket.protobuf.PB_PrvlgManSyncRsp;
import com.garsadex.pocket.protobuf.PB_PrvlgManGetReq;
import com.garsadex.pocket.protobuf.PB_PrvlgManGetRsp;
import com.garsadex.pocket.protobuf.PB_PrvlgManItem;
import com.garsadex.pocket.protobuf.PB_PrvlgManUpdateReq;
import com.garsadex.pocket.protobuf.PB_PrvlgManUpdateRsp;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.garsadex.pocket.utils.prefs.PreferenceStore;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 管理权限判断: 当前用户在各类管理权限 (PrivilegeType) 下的角色与审批人.
 * <p>
 * 数据来自权限同步 (ACL_SYNC, PB_PrvlgManSync: 每类一项 roles + verify_pids), 由启动同步
 * (RequestAgentService.handleAclSync -> handleAclResult) 或 fetchAll 写入, 按用户保存在本地,
 * 判断只读本地数据, 不在调用线程上联网. 分配信息的查询/修改 (PB_PrvlgManGet/Update) 发往服务端.
 */
public class PrivilegeChecker {

    private static final String TAG = "PrivilegeChecker";

    /** 权限数据更新后发出的广播. */
    public static final String ACTION_PRIVILEGE_CHANGED = "com.garsadex.pocket.action.PRIVILEGE_CHANGED";

    /** PB_PrvlgRole.PRVLG_ROLE_ADMIN 的线上值. */
    private static final int ROLE_ADMIN = 1;

    private static final String PREFS_NAME = "privilege_checker";
    /**
     * Category derived from ACL_SYNC; the get, update and sync requests are all sent under it with
     * their own protocol codes.
     */
    private static final short SERVER_TYPE = (short) ProtocolCodes.toCategory(ProtocolCodes.ACL_SYNC);

    /**
     * One worker thread, so assign-info reads, updates and syncs, including those queued by
     * entryOf, run one at a time in submission order.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /** 一类权限: 当前用户的角色 (PB_PrvlgRole 值) 与该类的审批人. */
    private static class Entry {
        /**
         * Role values received for the current user in this type; hasPrivilege looks for
         * ROLE_ADMIN among them.
         */
        final List<Integer> roles = new ArrayList<Integer>();
        /**
         * Verifier ids in the order received; getPrivilegeHolder walks them in this order.
         */
        final List<Long> verifyPids = new ArrayList<Long>();
    }

    /**
     * Guards loadedUserId and the entries reference; ensureLoaded and the swap in store both run
     * while holding it.
     */
    private static final Object LOCK = new Object();
    /** 已载入的用户; 换用户时重新从本地读取. */
    private static long loadedUserId = -1;
    /**
     * Replaced as a whole by store or ensureLoaded and never edited in place, so an Entry read
     * under the lock stays usable after the lock is released.
     */
    private static Map<Integer, Entry> entries = new HashMap<Integer, Entry>();
    /**
     * Volatile because entryOf reads it outside the lock; fetchNow resets it before each sync, and
     * failures set it again.
     */
    private static volatile boolean needRefresh = false;
    /** 判断时发起的后台同步只排一个. */
    private static final AtomicBoolean FETCHING = new AtomicBoolean(false);

    private PrivilegeChecker() {
    }

    // ======== 判断 ========

    /** 当前用户是否为该类权限的管理员. */
    public static boolean hasPrivilege(PrivilegeType type) {
        // A null type is never an admin; otherwise the answer comes from the cached entry, which
        // may be missing or stale while a background sync is pending.
        if (type == null) {
            return false;
        }
        Entry entry = entryOf(type);
        // A missing entry counts as no privilege; roles [2, 1] contain ROLE_ADMIN and give true,
        // while roles [2] or no entry give false.
        return entry != null && entry.roles.contains(ROLE_ADMIN);
    }

    /** 产品管理权限. */
    public static boolean hasPrivilege() {
        return hasPrivilege(PrivilegeType.PRVLG_MNG_PRODUCT);
    }

    // ======== 审批人 ========

    /** 该类权限的 (第一位) 审批人, 本地通讯录中没有时为 null. */
    public static Contact getPrivilegeHolder(PrivilegeType type) {
        // Only the local roster is searched; verifier ids with no local contact are skipped, so
        // the first verifier present locally is returned.
        Entry entry = type == null ? null : entryOf(type);
        if (entry == null || entry.verifyPids.isEmpty()) {
            return null;
        }
        try {
            for (Long pid : entry.verifyPids) {
                Contact contact = pid == null ? null : new ContactDaoImpl().getContact(pid);
                if (contact != null) {
                    return contact;
                }
            }
        } catch (SQLException e) {
            // A database error stops the search, and after logging it yields null, the same as no
            // match.
            AppLogger.error(TAG, "load verifier", e);
        }
        return null;
    }

    // ======== 分配信息 ========

    /**
     * 该类权限的分配信息 (AssignInfo 放在 info.data), 由服务端的分配 (PB_PrvlgManGet) 组成: 持有人与
     * 审批人. 在后台线程上读, 回调也在后台线程上.
     */
    public static void loadAssignInfo(final PrivilegeType type, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The null check runs inside the task, so even a null type is reported
                // asynchronously, as REQUEST_NULL on the executor thread.
                if (type == null) {
                    CallbackUtils.errorCallback(callback, ErrorCodes.REQUEST_NULL);
                    return;
                }
                new ProtoRequest2<PB_PrvlgManGetRsp>() {
                    @Override
                    public com.squareup.wire.Message buildRequest() {
                        PB_PrvlgManGetReq req = new PB_PrvlgManGetReq();
                        req.did = MoaApplication.getInstance2().getCurrentDid();
                        req.types = Collections.singletonList(type.getCode());
                        return req;
                    }

                    @Override
                    public void onResponse(PB_PrvlgManGetRsp rsp) throws IOException {
                        // Only a negative result is an error here; zero or positive results fall
                        // through. A missing reply or no items gives EMPTY_RESULT, and only the
                        // first item is used.
                        if (rsp != null && rsp.result != null && rsp.result < 0) {
                            CallbackUtils.errorCallback(callback, rsp.result);
                        } else if (rsp == null || rsp.items == null || rsp.items.isEmpty()) {
                            CallbackUtils.errorCallback(callback, ErrorCodes.EMPTY_RESULT);
                        } else {
                            try {
                                // buildAssignInfo reads contacts from the database, so a failure
                                // there becomes DATABASE_ERROR.
                                CallbackUtils.successCallback(callback, buildAssignInfo(rsp.items.get(0)));
                            } catch (SQLException e) {
                                AppLogger.error(TAG, "load assign info", e);
                                CallbackUtils.errorCallback(callback, ErrorCodes.DATABASE_ERROR);
                            }
                        }
                    }
                }.send(SERVER_TYPE, ProtocolCodes.PRVLG_MAN_GET, callback);
            }
        });
    }

    /**
     * 修改分配 (持有人, 审批人; PB_PrvlgManUpdate). 成功后重新同步当前用户的权限, 本地数据随服务端.
     */
    public static void updateAssign(final PrivilegeType type, final List<Long> holderIds, final List<Long> verifyIds,
                                    final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                new ProtoRequest2<PB_PrvlgManUpdateRsp>() {
                    @Override
                    public com.squareup.wire.Message buildRequest() {
                        PB_PrvlgManUpdateReq req = new PB_PrvlgManUpdateReq();
                        req.did = MoaApplication.getInstance2().getCurrentDid();
                        req.item = new PB_PrvlgManItem();
                        req.item.type = type.getCode();
                        req.item.man_pids = holderIds == null ? new ArrayList<Long>() : holderIds;
                        req.item.verify_pids = verifyIds == null ? new ArrayList<Long>() : verifyIds;
                        return req;
                    }

                    @Override
                    public void onResponse(PB_PrvlgManUpdateRsp rsp) throws IOException {
                        if (rsp == null) {
                            CallbackUtils.errorCallback(callback, ErrorCodes.EMPTY_RESULT);
                        } else if (rsp.result != null && rsp.result < 0) {
                            CallbackUtils.errorCallback(callback, rsp.result);
                        } else {
                            // The callback is not answered with the update reply; fetchNow resyncs
                            // on this same executor thread, and the callback gets the sync outcome
                            // instead.
                            fetchNow(callback);
                        }
                    }
                }.send(SERVER_TYPE, ProtocolCodes.PRVLG_MAN_UPDATE, callback);
            }
        });
    }

    // ======== 同步 ========

    /** 标记本地数据过期: 下次判断时在后台重新同步. */
    public static void setNeedRefresh(boolean refresh) {
        // Only sets the flag; the sync itself starts at the next entryOf call that wins the
        // FETCHING flag.
        needRefresh = refresh;
    }

    /** 某类权限有变 (同步返回全部类别, 故全部重取). */
    public static void refreshPrivilege(PrivilegeType type) {
        fetchAll(null);
    }

    /** 在后台向服务端同步全部管理权限, 存到本地后通知变更, 再回调 (成功时无数据). */
    public static void fetchAll(final Callback callback) {
        // Queued behind any running task; fetchNow then stores the result, broadcasts and answers
        // the callback, which may be null.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                fetchNow(callback);
            }
        });
    }

    /**
     * 同步应答 (info.data 为 PB_PrvlgManSyncRsp, 或 info.dataList 为 PB_PrvlgItem) 存为当前用户的权限;
     * 出错时只标记过期. callback 收到同样的结果.
     */
    public static <T> void handleAclResult(Callback callback, Callback.CallbackInfo<T> info) {
        // On failure, whether info is null or flagged as an error, the cache is marked stale so
        // the next check queues a resync, and the cached entries stay as they are.
        if (info == null || info.error) {
            setNeedRefresh(true);
            if (callback != null) {
                CallbackUtils.errorCallback(callback, info == null ? ErrorCodes.EMPTY_RESULT : info.errorCode);
            }
            return;
        }
        List<PB_PrvlgItem> items = new ArrayList<PB_PrvlgItem>();
        if (info.data instanceof PB_PrvlgManSyncRsp) {
            PB_PrvlgManSyncRsp rsp = (PB_PrvlgManSyncRsp) info.data;
            // A negative server result is also an error; the stored data is kept and only the
            // stale flag is set.
            if (rsp.result != null && rsp.result < 0) {
                setNeedRefresh(true);
                CallbackUtils.errorCallback(callback, rsp.result);
                return;
            }
            // Items from a full sync response, a single item in data, and any items in dataList
            // are merged before one store.
            if (rsp.items != null) {
                items.addAll(rsp.items);
            }
        } else if (info.data instanceof PB_PrvlgItem) {
            items.add((PB_PrvlgItem) info.data);
        }
        if (info.dataList != null) {
            for (T t : info.dataList) {
                if (t instanceof PB_PrvlgItem) {
                    items.add((PB_PrvlgItem) t);
                }
            }
        }
        // Even an empty item list is stored, which replaces every cached type for the user with
        // nothing.
        store(items);
        CallbackUtils.successCallback(callback);
    }

    /** 广播权限数据已更新. */
    public static void notifyChanged() {
        // Skipped when there is no application instance; receivers learn of changes only through
        // this intent.
        MoaApplication app = MoaApplication.getInstance2();
        if (app != null) {
            app.sendBroadcast(new Intent(ACTION_PRIVILEGE_CHANGED));
        }
    }

    // ======== 内部 ========

    private static void fetchNow(final Callback callback) {
        // Cleared before the request, so a failure later in this run can set it again without
        // being lost.
        needRefresh = false;
        new ProtoRequest2<PB_PrvlgManSyncRsp>() {
            @Override
            public com.squareup.wire.Message buildRequest() {
                PB_PrvlgManSyncReq req = new PB_PrvlgManSyncReq();
                req.did = MoaApplication.getInstance2().getCurrentDid();
                req.pid = MoaApplication.getInstance2().getCurrentUserId();
                return req;
            }

            @Override
            public void onResponse(PB_PrvlgManSyncRsp response) throws IOException {
                // The reply is packed into a CallbackInfo so it takes the same path through
                // handleAclResult as a sync started elsewhere.
                Callback.CallbackInfo<PB_PrvlgManSyncRsp> info = new Callback.CallbackInfo<PB_PrvlgManSyncRsp>();
                if (response == null) {
                    info.error = true;
                    info.errorCode = ErrorCodes.EMPTY_RESULT;
                } else {
                    info.data = response;
                }
                handleAclResult(callback, info);
                // Broadcast only after a successful store; a null response sets error first, so
                // response is never dereferenced here when it is null.
                if (!info.error && (response.result == null || response.result >= 0)) {
                    notifyChanged();
                }
            }
        }.send(SERVER_TYPE, ProtocolCodes.ACL_SYNC, new Callback() {
            @Override
            public <T> void deliver(Callback.CallbackInfo<T> info) {
                // 只有传输失败走到这里 (应答由 onResponse 处理).
                setNeedRefresh(true);
                // The raw failure info is forwarded unchanged, after the cache has been marked
                // stale for a later retry.
                if (callback != null) {
                    callback.deliver(info);
                }
            }
        });
    }

    private static AssignInfo buildAssignInfo(PB_PrvlgManItem item) throws SQLException {
        // All holder and verifier ids go to ContactService.loadContacts in one call, before the
        // roster lookups below.
        List<Long> ids = new ArrayList<Long>();
        if (item.man_pids != null) {
            ids.addAll(item.man_pids);
        }
        if (item.verify_pids != null) {
            ids.addAll(item.verify_pids);
        }
        ContactService.loadContacts(ids);
        AssignInfo info = new AssignInfo();
        List<Contact> holders = new ContactDaoImpl().listByServerIds(item.man_pids);
        List<Contact> verifiers = new ContactDaoImpl().listByServerIds(item.verify_pids);
        info.description = item.desc;
        info.approvalDescription = item.verify_desc;
        // Holders fill admins, members, contacts and domainContacts, and verifiers fill approvers,
        // assistants and adminContacts; each group shares one list object.
        info.admins = holders;
        info.members = holders;
        info.contacts = holders;
        info.domainContacts = holders;
        info.approvers = verifiers;
        info.assistants = verifiers;
        info.adminContacts = verifiers;
        return info;
    }

    /** 该类权限的本地数据; 没有同步过或已过期时在后台同步. */
    private static Entry entryOf(PrivilegeType type) {
        Entry entry;
        boolean empty;
        synchronized (LOCK) {
            // Reloads from preferences first if the signed-in user has changed since the last
            // load.
            ensureLoaded();
            entry = entries.get(type.getCode());
            empty = entries.isEmpty();
        }
        // Precedence makes this needRefresh || (empty && !isSynced()): a stale flag, or an empty
        // cache for a user with nothing stored, queues one sync. FETCHING allows only one such
        // task at a time and is cleared once fetchNow returns.
        if ((needRefresh || empty && !isSynced()) && FETCHING.compareAndSet(false, true)) {
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        fetchNow(null);
                    } finally {
                        FETCHING.set(false);
                    }
                }
            });
        }
        // Returns the current entry at once without waiting for the queued sync, so the first
        // check after a change may still see old or missing data.
        return entry;
    }

    private static void store(List<PB_PrvlgItem> items) {
        Map<Integer, Entry> map = new HashMap<Integer, Entry>();
        for (PB_PrvlgItem item : items) {
            // Items without a type are dropped; if two items share a type, the later one replaces
            // the earlier one.
            if (item == null || item.type == null) {
                continue;
            }
            Entry entry = new Entry();
            if (item.roles != null) {
                for (Integer role : item.roles) {
                    if (role != null) {
                        entry.roles.add(role);
                    }
                }
            }
            if (item.verify_pids != null) {
                for (Long pid : item.verify_pids) {
                    if (pid != null) {
                        entry.verifyPids.add(pid);
                    }
                }
            }
            map.put(item.type, entry);
        }
        synchronized (LOCK) {
            // The data is filed under the user signed in at store time, which also makes
            // ensureLoaded skip a reload for that user.
            loadedUserId = currentUserId();
            entries = map;
            // The preference write happens under the lock, so the memory and stored copies change
            // together; when no item was kept the string is empty but is still written.
            prefs().putString(key(), encode(map));
        }
    }

    private static void ensureLoaded() {
        long uid = currentUserId();
        // loadedUserId starts at -1, so the first call loads the stored data; later calls reload
        // only when the user id changes.
        if (uid == loadedUserId) {
            return;
        }
        loadedUserId = uid;
        entries = decode(prefs().getString(key()));
    }

    private static boolean isSynced() {
        // Synced means getString returns non-null for the user's key, which store writes on every
        // sync it handles, even one with no items.
        return prefs().getString(key()) != null;
    }

    private static long currentUserId() {
        return MoaApplication.getInstance2().getCurrentUserId();
    }

    private static PreferenceStore prefs() {
        return new PreferenceStore(MoaApplication.getInstance2(), PREFS_NAME);
    }

    private static String key() {
        // Per-user key: user 42 gives privileges_42, so switching users reads different data.
        return "privileges_" + currentUserId();
    }

    /** 每类一段 "type:role,role:pid,pid", 段间以 ';' 分隔. */
    private static String encode(Map<Integer, Entry> map) {
        // Example: type 3 with roles [1] and verifiers [100, 200] becomes 3:1:100,200, and an
        // entry with neither becomes 3:: with empty fields.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, Entry> e : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(e.getKey()).append(':').append(TextUtils.join(",", e.getValue().roles))
                    .append(':').append(TextUtils.join(",", e.getValue().verifyPids));
        }
        return sb.toString();
    }

    private static Map<Integer, Entry> decode(String text) {
        Map<Integer, Entry> map = new HashMap<Integer, Entry>();
        if (TextUtils.isEmpty(text)) {
            return map;
        }
        for (String part : text.split(";")) {
            // Limit -1 keeps trailing empty fields, so 3:: splits into three parts instead of one;
            // parts without exactly three fields are skipped.
            String[] fields = part.split(":", -1);
            if (fields.length != 3) {
                continue;
            }
            try {
                Entry entry = new Entry();
                // Splitting an empty field yields one empty string, which the length check skips,
                // leaving the list empty.
                for (String r : fields[1].split(",")) {
                    if (r.length() > 0) {
                        entry.roles.add(Integer.valueOf(r));
                    }
                }
                for (String p : fields[2].split(",")) {
                    if (p.length() > 0) {
                        entry.verifyPids.add(Long.valueOf(p));
                    }
                }
                map.put(Integer.valueOf(fields[0]), entry);
            } catch (NumberFormatException e) {
                // A part with a non-numeric value is logged and dropped; the other parts still
                // load.
                AppLogger.warn(TAG, "bad cached privilege: " + part);
            }
        }
        return map;
    }
}
