/*
 * Resolves contacts by server id: reads the local store through ContactDaoImpl and fills gaps from
 * ContactNet. fetchAndSave writes fetched contacts back before anything is read again. The
 * blocking methods (loadContacts, refreshContacts, fetchContact and those built on them) must run
 * off the main thread. The callback forms check onMainThread: they either deliver local results at
 * once and fetch on a new thread, or block and deliver on the calling thread. Database errors are
 * mostly logged and turned into null, an empty list or -1 rather than thrown.
 */
package com.garsadex.pocket.roster.service;

import android.os.Looper;
import android.text.TextUtils;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.vo.IdVersion;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.callback.ContactReturnCallback;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.net.ContactNet;
import com.garsadex.pocket.roster.pojo.Contact;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 联系人服务：先查本地通讯录，本地没有的再向服务器取并存入本地。
 * <p>
 * 带 Callback 的方法在调用线程上回调；在主线程调用时只回调本地结果，缺少的联系人在后台线程补取。
 */
public class ContactService {
    private static final String TAG = "ContactService";

    private ContactService() {
    }

    private static ContactDaoImpl dao() {
        return ContactDaoImpl.INSTANCE;
    }

    private static boolean onMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    // ---------------------------------------------------------------- local lookups

    /** 本地联系人，没有或出错时为 null */
    public static Contact getContact(long serverId) {
        try {
            // Null means either no stored row or a database error; callers cannot tell which.
            return dao().getContact(serverId);
        } catch (SQLException e) {
            AppLogger.error(TAG, "getContact " + serverId + ": " + e);
            return null;
        }
    }

    public static Contact getByServerId(long serverId) throws SQLException {
        // Unlike getContact, this lets SQLException reach the caller.
        return dao().getContact(serverId);
    }

    /** 本地联系人列表（只含本地已有的） */
    public static List<Contact> queryContacts(Collection<Long> serverIds) {
        if (serverIds == null || serverIds.isEmpty()) {
            return new ArrayList<Contact>();
        }
        try {
            List<Contact> list = new ArrayList<Contact>();
            // The LinkedHashSet drops duplicate ids but keeps first-seen order, and null ids are
            // skipped. Example: [3, 1, 3, null] looks up 3, then 1.
            for (Long id : new LinkedHashSet<Long>(serverIds)) {
                Contact c = id == null ? null : dao().getContact(id);
                if (c != null) {
                    list.add(c);
                }
            }
            return list;
        } catch (SQLException e) {
            AppLogger.error(TAG, "queryContacts: " + e);
            return new ArrayList<Contact>();
        }
    }

    /** 本地联系人，缺少的先从服务器补取（在后台线程调用） */
    public static List<Contact> getContactsByIds(Collection<Long> serverIds) {
        // Fetching first and then reading back means the result includes contacts just saved. It
        // also keeps queryContacts' order and de-duplication.
        loadContacts(serverIds);
        return queryContacts(serverIds);
    }

    /** 管理员联系人 */
    public static Contact getAdmin() throws SQLException {
        return dao().findAdmin();
    }

    public static Contact getAdminContact() {
        try {
            return dao().findAdmin();
        } catch (SQLException e) {
            AppLogger.error(TAG, "getAdminContact: " + e);
            return null;
        }
    }

    /** 从服务器取公共消息（含门店电话）；callback 的 data 为 PB_OprtManGetPublicMsgRsp */
    public static void loadStorePhone(Callback callback) {
        new com.garsadex.pocket.statistics.net.OprtProto().fetchPublicMessages(callback);
    }

    /** 当前登录人 */
    public static Contact getSelfContact() {
        // The session copy wins; the store is read only when the session holds none.
        Contact login = MoaApplication.getInstance2().getCurrentContact();
        if (login != null) {
            return login;
        }
        return getContact(MoaApplication.getInstance2().getCurrentUserId());
    }

    public static Contact queryLoginContact() {
        return getContact(MoaApplication.getInstance2().getCurrentUserId());
    }

    // ---------------------------------------------------------------- fetching from the server

    /** 本地没有的联系人 id（登录时只存了 id、没有名字的也算） */
    private static Set<Long> missing(Collection<Long> serverIds) throws SQLException {
        Set<Long> need = new LinkedHashSet<Long>();
        if (serverIds == null) {
            return need;
        }
        for (Long id : serverIds) {
            Contact c = id != null && id > 0 ? dao().getContact(id) : null;
            // Null and non-positive ids are never requested. A stored row with an empty name still
            // counts as missing, so id-only rows are fetched again. Example: [0, 5, 8], with 5
            // stored with a name and 8 absent, yields {8}.
            if (id != null && id > 0 && (c == null || TextUtils.isEmpty(c.name))) {
                need.add(id);
            }
        }
        return need;
    }

    /** 向服务器取这些联系人并存入本地（阻塞） */
    private static List<Contact> fetchAndSave(Collection<Long> serverIds) throws IOException, SQLException {
        List<Contact> fetched = ContactNet.fetchPersons(serverIds);
        for (Contact c : fetched) {
            // Each contact is saved before the next. An exception part-way leaves earlier ones
            // stored while the whole call reports failure.
            dao().save(c);
            // Keeps the session's current contact in step with the row just stored for the
            // logged-in user.
            if (c.serverId == MoaApplication.getInstance2().getCurrentUserId()) {
                MoaApplication.getInstance2().setCurrentContact(c); // the session shows the stored copy
            }
        }
        return fetched;
    }

    /** 保证这些联系人在本地（阻塞）：本地没有的向服务器取。 @return 从服务器取到的个数，出错为 -1 */
    public static int loadContacts(Collection<Long> serverIds) {
        try {
            Set<Long> need = missing(serverIds);
            if (need.isEmpty()) {
                return 0;
            }
            // The count is what the server returned, which can be smaller than the number of ids
            // asked for.
            return fetchAndSave(need).size();
        } catch (IOException e) {
            AppLogger.error(TAG, "loadContacts: " + e);
        } catch (SQLException e) {
            AppLogger.error(TAG, "loadContacts: " + e);
        }
        return -1;
    }

    /** 从服务器重新取这些联系人（不论本地是否已有）并存入本地（阻塞）。 @return 取到的个数，出错为 -1 */
    public static int refreshContacts(Collection<Long> serverIds) {
        try {
            // Skips the local check, so every id is requested even when it is already stored.
            return fetchAndSave(serverIds).size();
        } catch (IOException e) {
            AppLogger.error(TAG, "refreshContacts: " + e);
        } catch (SQLException e) {
            AppLogger.error(TAG, "refreshContacts: " + e);
        }
        return -1;
    }

    public static Contact refreshContact(long serverId) {
        // The refresh outcome is ignored. After a failed fetch, this returns whatever local copy
        // exists, or null.
        refreshContacts(Collections.singletonList(serverId));
        return getContact(serverId);
    }

    /** 单个联系人：本地有就用本地的，否则向服务器取（阻塞） */
    public static Contact fetchContact(long serverId) {
        Contact c = getContact(serverId);
        if (c == null) {
            // Only a missing row triggers a fetch here. A stored row with an empty name is
            // returned as it is.
            loadContacts(Collections.singletonList(serverId));
            c = getContact(serverId);
        }
        return c;
    }

    // ---------------------------------------------------------------- callback forms

    /** 回调 dataList：这些 id 的联系人（本地 + 服务器补取） */
    public static void loadContacts(final Collection<Long> serverIds, final Callback callback) {
        // Copied up front so the background thread works on a snapshot unaffected by later changes
        // to the caller's collection.
        final List<Long> ids = serverIds == null ? new ArrayList<Long>() : new ArrayList<Long>(serverIds);
        if (onMainThread()) {
            // On the main thread only stored contacts are delivered. The background fetch that
            // follows does not call the callback again.
            deliverList(callback, queryContacts(ids));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadContacts(ids);
                }
            }, TAG).start();
            return;
        }
        int got = loadContacts(ids);
        List<Contact> list = queryContacts(ids);
        // Reports an error only when the fetch failed and not one contact could be read locally. A
        // partial result is delivered as success.
        if (got < 0 && list.size() < new LinkedHashSet<Long>(ids).size() && list.isEmpty() && !ids.isEmpty()) {
            CallbackUtils.errorCallback(callback, -1);
            return;
        }
        deliverList(callback, list);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static void deliverList(Callback callback, List<Contact> list) {
        if (callback == null) {
            return;
        }
        CallbackInfo info = new CallbackInfo();
        info.dataList = list;
        // total is the number delivered, not the number requested.
        info.total = list.size();
        callback.deliver(info);
    }

    /** The persons, those not stored locally fetched first; delivered from a background thread. */
    public static void getContacts(final Collection<Long> serverIds, final Callback callback) {
        // Always moves to a new thread, so the callback form never sees the main thread and takes
        // its blocking path.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadContacts(serverIds, callback);
            }
        }, TAG).start();
    }

    /**
     * 按版本同步：元素为 IdVersion 时只取本地版本较旧或没有的联系人，为 Contact 时按其 serverId 重新取；回调 dataList 为这些联系人。
     */
    public static void syncContacts(List<?> items, Callback callback) {
        Set<Long> all = new LinkedHashSet<Long>();
        Set<Long> stale = new LinkedHashSet<Long>();
        try {
            for (Object o : items == null ? Collections.emptyList() : items) {
                if (o instanceof IdVersion) {
                    IdVersion iv = (IdVersion) o;
                    all.add(iv.serverId);
                    Contact local = dao().getContact(iv.serverId);
                    // Example: an IdVersion for id 5 at version 4 with local version 3 is fetched
                    // again; with local version 4 it is only read back. Contact and Long items are
                    // always fetched again, and other types are ignored.
                    if (local == null || local.version < iv.version) {
                        stale.add(iv.serverId);
                    }
                } else if (o instanceof Contact) {
                    all.add(((Contact) o).serverId);
                    stale.add(((Contact) o).serverId);
                } else if (o instanceof Long) {
                    all.add((Long) o);
                    stale.add((Long) o);
                }
            }
        } catch (SQLException e) {
            // A database error while comparing versions aborts before any network call.
            CallbackUtils.errorCallback(callback, -1);
            return;
        }
        // All stale ids go in one refresh, and any failure there fails the whole call, even if
        // some contacts were already stored.
        if (!stale.isEmpty() && refreshContacts(stale) < 0) {
            CallbackUtils.errorCallback(callback, -1);
            return;
        }
        // Reads back every requested id, stale or not, so up-to-date local entries are included.
        deliverList(callback, queryContacts(all));
    }

    /** 回调 data：该联系人（本地没有则向服务器取），取不到时回调错误 */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void fetchContact(final long serverId, final Callback callback) {
        Contact local = getContact(serverId);
        // With no local copy on the main thread, the method re-enters itself on a new thread,
        // where onMainThread is false and the blocking path runs. A local hit is delivered at once
        // on the calling thread.
        if (local == null && onMainThread()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fetchContact(serverId, callback);
                }
            }, TAG).start();
            return;
        }
        // The fetch runs even when callback is null, so the contact is still stored.
        Contact c = local != null ? local : fetchContact(serverId);
        if (callback == null) {
            return;
        }
        if (c == null) {
            CallbackUtils.errorCallback(callback, -1);
            return;
        }
        CallbackInfo info = new CallbackInfo();
        info.data = c;
        callback.deliver(info);
    }

    /**
     * 重新从服务器取该联系人并回调 data；force 为 false 时本地已有就直接用本地的。
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void refreshContact(long serverId, Callback callback, boolean force) throws SQLException {
        // force always asks the server; otherwise a stored contact is used without a request.
        Contact c = force ? refreshContact(serverId) : fetchContact(serverId);
        if (callback == null) {
            return;
        }
        if (c == null) {
            CallbackUtils.errorCallback(callback, -1);
            return;
        }
        CallbackInfo info = new CallbackInfo();
        info.data = c;
        callback.deliver(info);
    }

    // ---------------------------------------------------------------- local removal

    public static int deleteByServerId(long serverId) throws SQLException {
        return deleteByServerIds(Collections.singletonList(serverId));
    }

    /** 从本地删除这些联系人 */
    public static int deleteByServerIds(Collection<Long> serverIds) {
        if (serverIds == null || serverIds.isEmpty()) {
            return 0;
        }
        try {
            com.j256.ormlite.dao.Dao<Contact, Integer> d = com.garsadex.pocket.database.DbHelperManager.getInstance()
                    .getContactDao();
            com.j256.ormlite.stmt.DeleteBuilder<Contact, Integer> db = d.deleteBuilder();
            // Deletes by the server_id column in one statement. The result is the deleted row
            // count, or -1 on error.
            db.where().in("server_id", serverIds);
            return db.delete();
        } catch (SQLException e) {
            AppLogger.error(TAG, "deleteByServerIds: " + e);
            return -1;
        }
    }

    // ---------------------------------------------------------------- text helpers

    /** 把号码依次追加到 sb，以“、”分隔 */
    public static void appendAll(List<String> phones, StringBuilder sb) {
        if (phones == null) {
            return;
        }
        for (String p : phones) {
            if (p == null || p.trim().length() == 0) {
                continue;
            }
            // A separator goes before each added number whenever sb already has content, so
            // existing text is joined too. Example: sb "A" with phones [" 1 ", "", "2"] gives
            // "A、1、2".
            if (sb.length() > 0) {
                sb.append("、");
            }
            sb.append(p.trim());
        }
    }

    /** 同步取一个联系人（本地没有则向服务器取，请在后台线程调用） */
    public static ContactReturnCallback getContactReturnCallback(long serverId) {
        ContactReturnCallback r = new ContactReturnCallback();
        Contact c = fetchContact(serverId);
        // success only says that a contact was found locally or fetched.
        r.success = c != null;
        r.contact = c;
        return r;
    }

    /** 本地保存 */
    /** Saves the contact locally; -1 when the database refuses it. */
    public static int updateContact(Contact contact) {
        try {
            return dao().save(contact);
        } catch (SQLException e) {
            AppLogger.error(TAG, "updateContact: " + e);
            return -1;
        }
    }

    /** 在服务器上修改联系人资料，成功后存入本地；回调同 {@link ContactNet#updateContact(Contact, Callback)} */
    public static void updateContact(final Contact contact, final Callback callback) throws SQLException {
        ContactNet.updateContact(contact, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                // The local copy is written only when the server accepted the change. A save error
                // is only logged, and the caller still receives the success info. callback must
                // not be null, since it is called in every case.
                if (!info.error) {
                    try {
                        dao().save(contact);
                    } catch (SQLException e) {
                        AppLogger.error(TAG, "updateContact: " + e);
                    }
                }
                callback.deliver(info);
            }
        });
    }

    /** 把这些联系人各自的隐藏号码设置（hideAccount）发给服务器，成功后存入本地；回调同 {@link ContactNet#updateContacts} */
    public static void updateHideAccounts(final List<Contact> contacts, final Callback callback) {
        // Builds a Contral with PART scope and sets hide_account on it before sending the
        // contacts.
        com.garsadex.pocket.protobuf.PB_PersonContral contral = new com.garsadex.pocket.roster.net.PersonContralBuilder()
                .buildBasicContral(com.garsadex.pocket.common.config.RequestScope.PART);
        contral.hide_account = true;
        ContactNet.updateContacts(contacts, contral, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                // Each contact is saved on its own, so one failed save does not stop the rest.
                if (!info.error) {
                    for (Contact c : contacts) {
                        try {
                            dao().save(c);
                        } catch (SQLException e) {
                            AppLogger.error(TAG, "updateHideAccounts: " + e);
                        }
                    }
                }
                callback.deliver(info);
            }
        });
    }
}
