/*
 * Keeps group membership rows in ContactGroupDao in step with the server. Local reads return
 * members straight from the DAO. syncMembers fetches one group through GroupConverter, rewrites
 * its relations and passes the member ids to ContactService. Membership changes go through
 * sendChange, which sends a PB_RstGMPersonChangeReq and reduces the reply to a code where 0 means
 * success. Adding and removing run through runOffMain, save or delete local rows only after the
 * server accepts, and report through the Callback. Push and notify settings are saved locally
 * only.
 */
package com.garsadex.pocket.roster.callback;

import android.os.Looper;

import com.garsadex.moa.MoaResult;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.config.RequestSender;
import com.garsadex.pocket.common.vo.OpType;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_RstGMPersonChangeReq;
import com.garsadex.pocket.protobuf.PB_RstGMPersonChangeRsp;
import com.garsadex.pocket.protobuf.PB_RstGMPersonChangeType;
import com.garsadex.pocket.roster.dao.ContactGroupDao;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.net.GroupConverter;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.ContactGroup;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.YesNo;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.roster.service.GroupService2;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * 群组成员：加入、移出、退出、转让群主，以及本地成员关系的读取与同步。
 */
public class AddMembersTask {
    private static final String TAG = "AddMembersTask";

    /**
     * Every method here reads and writes relations through this one shared DAO instance.
     */
    private final ContactGroupDao relations = ContactGroupDao.INSTANCE;

    // ---------------------------------------------------------------- local

    /** 本地的群组成员 */
    public List<Contact> getLocalMembers(long groupServerId) {
        try {
            return relations.queryGroupMembers(groupServerId);
        } catch (SQLException e) {
            AppLogger.error(TAG, "getLocalMembers: " + e);
            // Null signals a database error and is distinct from an empty group; loadMembers
            // relies on this to report -1.
            return null;
        }
    }

    /** 回调 dataList 为本地的群组成员（在调用线程上立即回调） */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void loadMembers(long groupServerId, Callback callback) {
        List<Contact> members = getLocalMembers(groupServerId);
        // Only a database error takes this path; an empty group is delivered as an empty dataList.
        if (members == null) {
            CallbackUtils.errorCallback(callback, -1);
            return;
        }
        CallbackInfo info = new CallbackInfo();
        info.dataList = members;
        callback.deliver(info);
    }

    /** 按同步操作保存一条成员关系：删除则删掉，其它则保存 */
    public int saveChange(ContactGroup contactGroup, OpType opType) throws SQLException {
        // Null arguments and NOCHANGE return 0 rows affected without touching the database.
        if (contactGroup == null || opType == null || opType == OpType.NOCHANGE) {
            return 0;
        }
        if (opType == OpType.DELETE) {
            return relations.delete(contactGroup);
        }
        return relations.save(contactGroup);
    }

    /**
     * 从服务器取群组及其成员 id，重写本地成员关系并补取本地没有的联系人（阻塞）。
     *
     * @return 0 成功，-1 失败
     */
    public int syncMembers(long groupServerId) {
        try {
            // Asks for exactly one group; an empty reply counts as failure and returns -1.
            List<Group> groups = GroupConverter.fetchGroups(Collections.singletonList(groupServerId));
            if (groups.isEmpty()) {
                return -1;
            }
            Group g = groups.get(0);
            // The group row is updated before membership, so the local group record is refreshed
            // even when the reply has no member list.
            GroupDao.INSTANCE.update(g);
            // Without a member id list, 0 is returned and existing local relations are left as
            // they were.
            if (g.groupBlob == null || g.groupBlob.conSIds == null) {
                return 0;
            }
            List<Contact> old = relations.queryGroupMembers(groupServerId);
            // Relations whose contact is missing from the server's list are deleted first, and the
            // rest are then saved. A failure midway leaves whatever was already changed.
            for (Contact c : old) {
                if (!g.groupBlob.conSIds.contains(c.serverId)) {
                    relations.deleteRelation(c.serverId, groupServerId);
                }
            }
            for (Long pid : g.groupBlob.conSIds) {
                ContactGroup cg = new ContactGroup();
                cg.contactServerId = pid;
                cg.relatedSId = groupServerId;
                // Only the owner's relation is marked as manager; every other member gets NO.
                cg.manager = pid == g.groupOwnId ? YesNo.YES : YesNo.NO;
                relations.save(cg);
            }
            ContactService.loadContacts(g.groupBlob.conSIds);
            return 0;
        } catch (IOException e) {
            AppLogger.error(TAG, "syncMembers: " + e);
        } catch (SQLException e) {
            AppLogger.error(TAG, "syncMembers: " + e);
        }
        // Both IO and SQL failures end here and return -1.
        return -1;
    }

    /**
     * Delegates by serverId, so group must be non-null.
     */
    public int syncMembers(Group group) throws SQLException {
        return syncMembers(group.serverId);
    }

    // ---------------------------------------------------------------- server

    /** 发送成员变更；成功时返回 0，否则为错误码 */
    private static int sendChange(long groupServerId, PB_RstGMPersonChangeType op, Collection<Long> pids) {
        PB_RstGMPersonChangeReq req = new PB_RstGMPersonChangeReq();
        // The request carries the current did, the group, the operation and a copy of the pids.
        req.did = MoaApplication.getInstance2().getCurrentDid();
        req.gid = groupServerId;
        req.op = op;
        req.pids = new ArrayList<Long>(pids);
        MoaResult result = new MoaResult();
        int status = RequestSender.send((short) 3, ProtocolCodes.RST_GM_PERSON_CHANGE, req.toByteArray(), result);
        // A non-zero send status is passed through unchanged as the error code.
        if (status != 0) {
            return status;
        }
        // A reply without a body counts as success.
        if (result.objectBytes == null) {
            return 0;
        }
        try {
            PB_RstGMPersonChangeRsp rsp = new Wire().parseFrom(result.objectBytes, PB_RstGMPersonChangeRsp.class);
            // A missing result field means 0; an unparsable body gives -1, so 0 is returned only
            // when nothing reported an error.
            return rsp.result == null ? 0 : rsp.result;
        } catch (IOException e) {
            return -1;
        }
    }

    private static void runOffMain(Runnable r) {
        // On the main thread the work runs on a new thread named TAG and the caller returns at
        // once. On any other thread it runs synchronously, and callbacks fire on that thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(r, TAG).start();
        } else {
            r.run();
        }
    }

    /**
     * 把这些成员加入各自的群组（按 relatedSId 分组发送），成功的关系存入本地；
     * callback 的 dataList 为加入成功的关系。
     */
    public void addMembers(final List<ContactGroup> members, final ContactGroup.GroupNotifyType notifyType,
            final Callback callback) throws SQLException {
        runOffMain(new Runnable() {
            @SuppressWarnings({ "unchecked", "rawtypes" })
            @Override
            public void run() {
                List<ContactGroup> added = new ArrayList<ContactGroup>();
                int error = 0;
                // Members are grouped by relatedSId in first-seen order so each group gets one
                // request; e.g. relations in groups A, B, A give two requests, A with two pids and
                // B with one.
                java.util.Map<Long, List<ContactGroup>> byGroup = new java.util.LinkedHashMap<Long, List<ContactGroup>>();
                for (ContactGroup cg : members) {
                    List<ContactGroup> groupMembers = byGroup.get(cg.relatedSId);
                    if (groupMembers == null) {
                        groupMembers = new ArrayList<ContactGroup>();
                        byGroup.put(cg.relatedSId, groupMembers);
                    }
                    groupMembers.add(cg);
                }
                for (java.util.Map.Entry<Long, List<ContactGroup>> e : byGroup.entrySet()) {
                    List<Long> pids = new ArrayList<Long>();
                    for (ContactGroup cg : e.getValue()) {
                        pids.add(cg.contactServerId);
                    }
                    int code = sendChange(e.getKey(), PB_RstGMPersonChangeType.RGMCT_JOIN, pids);
                    // A failed group's relations are neither saved nor returned, but the remaining
                    // groups are still sent; error keeps the last failing code.
                    if (code != 0) {
                        error = code;
                        continue;
                    }
                    for (ContactGroup cg : e.getValue()) {
                        // PUSH sets push to 0 and any other type sets it to 1; a null notifyType
                        // leaves both fields as the caller set them.
                        if (notifyType != null) {
                            cg.notifyType = notifyType;
                            cg.push = notifyType == ContactGroup.GroupNotifyType.PUSH ? 0 : 1;
                        }
                        // A join time the caller already set is kept.
                        if (cg.joinTime == 0) {
                            cg.joinTime = System.currentTimeMillis();
                        }
                        // The server already accepted the join, so a local save failure is only
                        // logged and the relation is still counted as added.
                        try {
                            relations.save(cg);
                        } catch (SQLException ex) {
                            AppLogger.error(TAG, "addMembers save: " + ex);
                        }
                        added.add(cg);
                    }
                }
                // With no callback the joins and saves still happen; only the reporting is
                // skipped.
                if (callback == null) {
                    return;
                }
                // An error is reported only when nothing succeeded; e.g. if A succeeds and B
                // fails, the callback gets A's relations with no error flag.
                if (added.isEmpty() && error != 0) {
                    CallbackUtils.errorCallback(callback, error);
                    return;
                }
                CallbackInfo info = new CallbackInfo();
                info.dataList = added;
                callback.deliver(info);
            }
        });
    }

    public void addMembers(ContactGroup member, ContactGroup.GroupNotifyType notifyType, Callback callback)
            throws SQLException {
        List<ContactGroup> list = new ArrayList<ContactGroup>();
        list.add(member);
        addMembers(list, notifyType, callback);
    }

    /** 当前用户加入这些群组（如关注公众号）；push 为 false 时不接收推送 */
    public void addMembers(Set<Long> groupServerIds, boolean push) {
        // Each relation has the current user as the contact; push true maps to PUSH, which
        // addMembers turns into push 0.
        long me = MoaApplication.getInstance2().getCurrentUserId();
        List<ContactGroup> list = new ArrayList<ContactGroup>();
        for (Long gid : groupServerIds) {
            ContactGroup cg = new ContactGroup();
            cg.contactServerId = me;
            cg.relatedSId = gid;
            list.add(cg);
        }
        try {
            // The null callback means the outcome is not reported to anyone.
            addMembers(list, push ? ContactGroup.GroupNotifyType.PUSH : ContactGroup.GroupNotifyType.NO_PUSH, null);
        } catch (SQLException e) {
            AppLogger.error(TAG, "addMembers: " + e);
        }
    }

    public void addContactToGroup(Contact contact, Group group, Callback callback) throws SQLException {
        // The relation also carries the Contact and Group objects; the null notify type leaves
        // push fields at the relation's defaults.
        ContactGroup cg = new ContactGroup();
        cg.contactServerId = contact.serverId;
        cg.relatedSId = group.serverId;
        cg.contact = contact;
        cg.group = group;
        addMembers(cg, null, callback);
    }

    /** 把该成员移出群组，成功后删除本地关系；callback 的 data 为删除的本地关系数 */
    public void removeMember(final Contact contact, final Group group, final Callback callback) throws SQLException {
        runOffMain(new Runnable() {
            @SuppressWarnings({ "unchecked", "rawtypes" })
            @Override
            public void run() {
                // Removal uses RGMCT_EXIT with a single pid.
                int code = sendChange(group.serverId, PB_RstGMPersonChangeType.RGMCT_EXIT,
                        Collections.singletonList(contact.serverId));
                // On a server error nothing local changes.
                if (code != 0) {
                    CallbackUtils.errorCallback(callback, code);
                    return;
                }
                int removed = 0;
                try {
                    removed = relations.deleteRelation(contact, group);
                    // The count is decremented only while positive, so it cannot go negative, and
                    // the group row is saved with the new count.
                    if (group.memberCount > 0) {
                        group.memberCount--;
                        GroupDao.INSTANCE.update(group);
                    }
                } catch (SQLException e) {
                    // A local failure is only logged; the callback still reports success, and
                    // removed may be 0.
                    AppLogger.error(TAG, "removeMember: " + e);
                }
                CallbackInfo info = new CallbackInfo();
                info.data = removed; // callers read the number of relations removed
                // The callback is called without a null check here, so it must be non-null.
                callback.deliver(info);
            }
        });
    }

    /** 把群主转给 newOwner：修改群组资料后更新本地成员关系 */
    public void transferAdmin(final long oldOwner, final long newOwner, final long groupServerId, final Callback callback)
            throws SQLException {
        // Runs on the calling thread; a group missing from the local database reports -1 without
        // contacting the server.
        Group group = GroupDao.INSTANCE.queryByServerId(groupServerId);
        if (group == null) {
            CallbackUtils.errorCallback(callback, -1);
            return;
        }
        // The owner is changed on the loaded object, and GroupService2.updateGroup is what reports
        // the result. Local manager flags move only if that update reports no error, and the
        // callback receives the update's info either way, so it must be non-null.
        group.groupOwnId = newOwner;
        new GroupService2().updateGroup(group, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (!info.error) {
                    try {
                        relations.changeGroupManager(oldOwner, newOwner, groupServerId);
                    } catch (SQLException e) {
                        AppLogger.error(TAG, "transferAdmin: " + e);
                    }
                }
                callback.deliver(info);
            }
        });
    }

    /**
     * 保存当前用户在该群组（filter.upperId）的接收设置：filter.lowerCount 为新的 push 值（0 接收推送）。
     * 成功时 data 为保存的关系。
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void updatePush(com.garsadex.pocket.roster.vo.ContactIdRangeFilter filter, Callback callback) {
        // A null upperId means group 0, and a null lowerCount means push 0, i.e. receive; e.g.
        // lowerCount 1 gives push 1 and NO_PUSH.
        long gid = filter.upperId == null ? 0 : filter.upperId;
        int push = filter.lowerCount == null ? 0 : filter.lowerCount;
        try {
            // If the current user has no relation yet, a new one is created and saved, so this can
            // add a local row.
            ContactGroup cg = relations.queryContactGroup(gid, MoaApplication.getInstance2().getCurrentUserId());
            if (cg == null) {
                cg = new ContactGroup();
                cg.relatedSId = gid;
                cg.contactServerId = MoaApplication.getInstance2().getCurrentUserId();
            }
            cg.push = push;
            cg.notifyType = push == 0 ? ContactGroup.GroupNotifyType.PUSH : ContactGroup.GroupNotifyType.NO_PUSH;
            relations.save(cg);
            CallbackInfo info = new CallbackInfo();
            info.data = cg;
            callback.deliver(info);
        } catch (SQLException e) {
            AppLogger.error(TAG, "updatePush: " + e);
            CallbackUtils.errorCallback(callback, -1);
        }
    }

    /** 保存当前用户在该群组的接收选项；成功时 data 为保存的关系 */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void updateGroupNotify(Group group, long relatedSId, ContactGroup.GroupNotifyType type, Callback callback)
            throws SQLException {
        // A non-null group takes precedence over relatedSId.
        long gid = group != null ? group.serverId : relatedSId;
        ContactGroup cg = relations.queryContactGroup(gid, MoaApplication.getInstance2().getCurrentUserId());
        if (cg == null) {
            cg = new ContactGroup();
            cg.relatedSId = gid;
            cg.contactServerId = MoaApplication.getInstance2().getCurrentUserId();
        }
        cg.notifyType = type;
        // NO_PUSH maps to push 1 and every other type to 0. SQL errors propagate to the caller, so
        // the callback is not called on failure.
        cg.push = type == ContactGroup.GroupNotifyType.NO_PUSH ? 1 : 0;
        relations.save(cg);
        CallbackInfo info = new CallbackInfo();
        info.data = cg;
        callback.deliver(info);
    }
}
