/*
 * Manages groups in three layers. Local reads and writes go through the GroupDao instance. Fetches
 * through GroupConverter are saved before use. Create, modify and delete requests go out through
 * RequestSender, and GroupResponseParser decodes the replies. Most callback methods go through
 * runOffMain: called on the main thread they run and call back on a new thread, otherwise they
 * block and call back on the caller's thread. Server writes update the local store only for
 * results whose code is 0. editGroups and updateGroups run several writes in turn and report each
 * step in a GroupBatchResult.
 */
package com.garsadex.pocket.roster.service;

import android.os.Looper;

import com.garsadex.moa.MoaResult;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.config.RequestScope;
import com.garsadex.pocket.common.config.RequestSender;
import com.garsadex.pocket.common.vo.OpType;
import com.garsadex.pocket.database.DbHelperManager;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_RstDeleteOrganType;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.net.GroupContralBuilder;
import com.garsadex.pocket.roster.net.GroupBatchResult;
import com.garsadex.pocket.roster.net.GroupChangeInfo;
import com.garsadex.pocket.roster.net.GroupConverter;
import com.garsadex.pocket.roster.net.GroupCreateInfo;
import com.garsadex.pocket.roster.net.GroupModifyResult;
import com.garsadex.pocket.roster.net.GroupRequestBuilder;
import com.garsadex.pocket.roster.net.GroupResponseParser;
import com.garsadex.pocket.roster.net.GroupResult;
import com.garsadex.pocket.roster.pojo.ContactGroup;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.squareup.wire.Message;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 部门/群组服务：本地查询，按需向服务器取群组，以及群组的新建、修改、删除。
 */
public class GroupService2 {
    private static final String TAG = "GroupService2";

    /**
     * The only instance state; every GroupService2 shares this same DAO object.
     */
    private final GroupDao dao = GroupDao.INSTANCE;

    // ---------------------------------------------------------------- local

    /** 本地群组，没有或出错时为 null */
    public Group getGroup(long serverId) {
        try {
            // Null means either not stored or a database error.
            return dao.queryByServerId(serverId);
        } catch (SQLException e) {
            AppLogger.error(TAG, "getGroup " + serverId + ": " + e);
            return null;
        }
    }

    /** 本地保存（按 serverId 更新或插入） */
    public int updateGroup(Group group) {
        try {
            // Unlike updateGroup(Group, Callback), this only writes locally and returns errors as
            // -1.
            return dao.update(group);
        } catch (SQLException e) {
            AppLogger.error(TAG, "updateGroup: " + e);
            return -1;
        }
    }

    public int deleteByServerId(long serverId) {
        try {
            return dao.deleteByServerId(serverId);
        } catch (SQLException e) {
            AppLogger.error(TAG, "deleteByServerId: " + e);
            return -1;
        }
    }

    /** 按同步操作类型更新本地：删除则删掉，其它则保存 */
    public int updateByOpType(OpType opType, Group group) {
        // NOCHANGE and null input do nothing and return 0. Every other op type saves the group.
        if (group == null || opType == null || opType == OpType.NOCHANGE) {
            return 0;
        }
        if (opType == OpType.DELETE) {
            return deleteByServerId(group.serverId);
        }
        return updateGroup(group);
    }

    /** 顶层部门个数（组织架构入口是否显示） */
    public long queryEnterCount() throws SQLException {
        // Runs on the database directly rather than through dao, counting groups with p_id 0 and
        // created_property ORGAN.
        return DbHelperManager.getInstance().getGroupDao().queryBuilder().where().eq("p_id", 0L).and()
                .eq("created_property", GroupType.ORGAN).countOf();
    }

    // ---------------------------------------------------------------- from the server

    /** 从服务器取这些群组并存入本地（阻塞）。 @return 取到的群组，失败时为空列表 */
    public List<Group> fetchGroups(Collection<Long> serverIds) {
        try {
            // A database error while saving returns an empty list, though groups saved before it
            // stay stored.
            List<Group> groups = GroupConverter.fetchGroups(serverIds);
            for (Group g : groups) {
                dao.update(g);
            }
            return groups;
        } catch (IOException e) {
            AppLogger.error(TAG, "fetchGroups: " + e);
        } catch (SQLException e) {
            AppLogger.error(TAG, "fetchGroups: " + e);
        }
        return new ArrayList<Group>();
    }

    private static boolean onMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static void runOffMain(Runnable r) {
        // Never runs r on the main thread. From the main thread it starts a thread; elsewhere it
        // runs inline and blocks the caller.
        if (onMainThread()) {
            new Thread(r, TAG).start();
        } else {
            r.run();
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static void deliverGroup(Callback callback, Group group) {
        if (callback == null) {
            return;
        }
        // A missing group is reported as error -1, so a success never carries null data.
        if (group == null) {
            CallbackUtils.errorCallback(callback, -1);
            return;
        }
        CallbackInfo info = new CallbackInfo();
        info.data = group;
        callback.deliver(info);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static void deliverGroups(Callback callback, List<Group> groups) {
        if (callback == null) {
            return;
        }
        // groups must not be null here.
        CallbackInfo info = new CallbackInfo();
        info.dataList = groups;
        info.total = groups.size();
        callback.deliver(info);
    }

    /** 从服务器取该群组，存入本地后回调 data（不在主线程回调） */
    public void fetchGroup(final long serverId, final Callback callback) {
        runOffMain(new Runnable() {
            @Override
            public void run() {
                // Only the first returned group is delivered. An empty result, including a failed
                // fetch, becomes error -1.
                List<Group> groups = fetchGroups(Collections.singletonList(serverId));
                deliverGroup(callback, groups.isEmpty() ? null : groups.get(0));
            }
        });
    }

    public void refreshGroup(Group group, Callback callback) {
        fetchGroup(group.serverId, callback);
    }

    /** 本地有就回调本地的，否则向服务器取 */
    public void loadGroup(long serverId, Callback callback) {
        // A local hit is delivered synchronously on the calling thread, possibly the main thread.
        // Only a miss goes to the server.
        Group local = getGroup(serverId);
        if (local != null) {
            deliverGroup(callback, local);
        } else {
            fetchGroup(serverId, callback);
        }
    }

    public void loadGroup(Group group, Callback callback) {
        loadGroup(group.serverId, callback);
    }

    /** 回调 dataList：这些群组，本地没有的向服务器取 */
    public void loadGroups(Collection<Long> serverIds, final Callback callback) {
        // Copied before the thread starts, so later changes to the caller's collection are not
        // seen.
        final List<Long> ids = serverIds == null ? new ArrayList<Long>() : new ArrayList<Long>(serverIds);
        runOffMain(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Group> local = dao.queryByServerIds(ids);
                    // Example: ids [1, 2, 3] with 1 and 3 stored leaves {2}. After the fetch the
                    // query is rerun for all ids, so the delivered list always comes from the
                    // store.
                    LinkedHashSet<Long> missing = new LinkedHashSet<Long>(ids);
                    for (Group g : local) {
                        missing.remove(g.serverId);
                    }
                    if (!missing.isEmpty()) {
                        // A failed fetch is not reported; the rerun query simply returns what is
                        // stored.
                        fetchGroups(missing);
                        local = dao.queryByServerIds(ids);
                    }
                    deliverGroups(callback, local);
                } catch (SQLException e) {
                    AppLogger.error(TAG, "loadGroups: " + e);
                    CallbackUtils.errorCallback(callback, -1);
                }
            }
        });
    }

    /** 回调 dataList：该群组的成员（成员 id 取自群组资料） */
    public void getGroupContacts(final long serverId, final Callback callback) {
        runOffMain(new Runnable() {
            @Override
            public void run() {
                Group g = getGroup(serverId);
                // A stored group without member ids is fetched again, since the member list is
                // read from its blob.
                if (g == null || g.groupBlob == null || g.groupBlob.conSIds == null) {
                    List<Group> fetched = fetchGroups(Collections.singletonList(serverId));
                    g = fetched.isEmpty() ? null : fetched.get(0);
                }
                if (g == null) {
                    CallbackUtils.errorCallback(callback, -1);
                    return;
                }
                List<Long> ids = g.groupBlob == null || g.groupBlob.conSIds == null ? new ArrayList<Long>()
                        : g.groupBlob.conSIds;
                // This runs off the main thread, so ContactService takes its blocking path and
                // calls back on this thread with members fetched as needed.
                ContactService.loadContacts(ids, callback);
            }
        });
    }

    // ---------------------------------------------------------------- create / modify / delete

    private interface Parser {
        void parse(java.io.ByteArrayInputStream in, Callback callback) throws IOException;
    }

    /**
     * Shared path for single asynchronous writes. A non-zero status is delivered as that code, and
     * an empty body or a parse error as -1. Otherwise the parser calls the callback.
     */
    private void send(final int code, final Message req, final Parser parser, final Callback callback) {
        runOffMain(new Runnable() {
            @Override
            public void run() {
                MoaResult result = new MoaResult();
                int status = RequestSender.send((short) 3, code, req.toByteArray(), result);
                if (status != 0) {
                    CallbackUtils.errorCallback(callback, status);
                    return;
                }
                if (result.objectBytes == null) {
                    CallbackUtils.errorCallback(callback, -1);
                    return;
                }
                try {
                    parser.parse(result.objectBytes, callback);
                } catch (IOException e) {
                    AppLogger.error(TAG, "parse: " + e);
                    CallbackUtils.errorCallback(callback, -1);
                }
            }
        });
    }

    /** 在服务器上新建群组；成功后存入本地，回调 data 为新群组的 server id */
    public void createGroup(final Group group, List<ContactGroup> members, final Callback callback) {
        GroupCreateInfo info = new GroupCreateInfo();
        info.group = group;
        info.memberIds = new ArrayList<Long>();
        if (members != null) {
            for (ContactGroup m : members) {
                // Only member ids are sent. A null members list creates the group with none
                // listed.
                info.memberIds.add(m.contactServerId);
            }
        }
        final Message req = new GroupRequestBuilder().buildCreateGroupsReq(Collections.singletonList(info));
        send(ProtocolCodes.RST_CREATE_GROUPS, req, new Parser() {
            @Override
            public void parse(java.io.ByteArrayInputStream in, Callback cb) throws IOException {
                new GroupResponseParser().parseCreateGroupsRsp(in, cb);
            }
        }, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> ci) {
                // Errors and empty result lists are passed on unchanged, so an empty list reaches
                // the caller without an error.
                if (ci.error || ci.dataList == null || ci.dataList.isEmpty()) {
                    if (callback != null) {
                        callback.deliver(ci);
                    }
                    return;
                }
                GroupResult r = (GroupResult) ci.dataList.get(0);
                // A non-zero per-group code becomes the error code.
                if (r.result != 0) {
                    CallbackUtils.errorCallback(callback, r.result);
                    return;
                }
                // The caller's own group object receives the new server id before it is saved.
                group.serverId = r.gid;
                updateGroup(group);
                // the new group's members and count as the server keeps them (the creator included)
                new com.garsadex.pocket.roster.callback.AddMembersTask().syncMembers(r.gid);
                if (callback != null) {
                    CallbackInfo info = new CallbackInfo();
                    info.data = r.gid; // the caller reads the new group's server id (and the group from the local store)
                    callback.deliver(info);
                }
            }
        });
    }

    public void createGroup(Group group, Callback callback) {
        createGroup(group, null, callback);
    }

    /** 在服务器上修改群组资料；成功后更新本地并回调 data 为该群组 */
    public void updateGroup(final Group group, final Callback callback) {
        Message req = new GroupRequestBuilder().buildModifyGroupsReq(Collections.singletonList(group),
                new GroupContralBuilder().buildBriefContral(RequestScope.PART));
        send(ProtocolCodes.RST_MODIFY_GROUPS, req, new Parser() {
            @Override
            public void parse(java.io.ByteArrayInputStream in, Callback cb) throws IOException {
                new GroupResponseParser().parseModifyGroupsRsp(in, cb);
            }
        }, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> ci) {
                if (ci.error) {
                    if (callback != null) {
                        callback.deliver(ci);
                    }
                    return;
                }
                // A success with no results still saves the group with its old version. Otherwise
                // the version from the first result is stored.
                if (ci.dataList != null && !ci.dataList.isEmpty()) {
                    GroupModifyResult r = (GroupModifyResult) ci.dataList.get(0);
                    if (r.result != 0) {
                        CallbackUtils.errorCallback(callback, r.result);
                        return;
                    }
                    group.version = r.version;
                }
                updateGroup(group);
                deliverGroup(callback, group);
            }
        });
    }

    /** 在服务器上删除群组；成功后删除本地并回调 data 为其 serverId */
    public void deleteGroup(final Group group, final Callback callback) {
        Message req = new GroupRequestBuilder().buildDeleteGroupsReq(Collections.singletonList(group.serverId),
                PB_RstDeleteOrganType.DOT_MOVE);
        send(ProtocolCodes.RST_DELETE_GROUPS, req, new Parser() {
            @Override
            public void parse(java.io.ByteArrayInputStream in, Callback cb) throws IOException {
                new GroupResponseParser().parseDeleteGroupsRsp(in, cb);
            }
        }, new Callback() {
            @SuppressWarnings({ "unchecked", "rawtypes" })
            @Override
            public <T> void deliver(CallbackInfo<T> ci) {
                if (ci.error) {
                    if (callback != null) {
                        callback.deliver(ci);
                    }
                    return;
                }
                // Only the first result is checked. With no results, the local row is still
                // deleted.
                if (ci.dataList != null && !ci.dataList.isEmpty() && ((GroupResult) ci.dataList.get(0)).result != 0) {
                    CallbackUtils.errorCallback(callback, ((GroupResult) ci.dataList.get(0)).result);
                    return;
                }
                deleteByServerId(group.serverId);
                if (callback != null) {
                    CallbackInfo info = new CallbackInfo();
                    info.data = group.serverId;
                    callback.deliver(info);
                }
            }
        });
    }

    /** 同步发送并解析；返回解析器交给回调的结果，发送失败时为错误结果 */
    private static CallbackInfo<Object> sendSync(int code, Message req, Parser parser) {
        final CallbackInfo<Object> out = new CallbackInfo<Object>();
        MoaResult result = new MoaResult();
        int status = RequestSender.send((short) 3, code, req.toByteArray(), result);
        // A send status takes precedence for the error code; an empty body alone gives -1.
        if (status != 0 || result.objectBytes == null) {
            out.error = true;
            out.errorCode = status != 0 ? status : -1;
            return out;
        }
        try {
            // out is read right after parse returns, so this relies on the parser delivering
            // before it returns. If the parser never delivers, out stays a non-error result with
            // no data.
            parser.parse(result.objectBytes, new Callback() {
                @SuppressWarnings("unchecked")
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    out.error = info.error;
                    out.errorCode = info.errorCode;
                    out.data = info.data;
                    out.dataList = (List<Object>) info.dataList;
                }
            });
        } catch (IOException e) {
            out.error = true;
            out.errorCode = -1;
        }
        return out;
    }

    /**
     * 部门编辑：依次新增、删除、修改，各部分的结果放在 data（{@link GroupBatchResult}）里；
     * 成功的部分同步到本地。
     */
    public void editGroups(final GroupEditRequest request, final Callback callback) {
        runOffMain(new Runnable() {
            @SuppressWarnings({ "unchecked", "rawtypes" })
            @Override
            public void run() {
                GroupBatchResult batch = new GroupBatchResult();
                GroupRequestBuilder builder = new GroupRequestBuilder();
                final GroupResponseParser parser = new GroupResponseParser();
                // Holds the code of the last failed step. Each step runs whatever happened in
                // earlier ones.
                int lastError = 0;
                if (request.addGroups != null && !request.addGroups.isEmpty()) {
                    List<GroupCreateInfo> infos = new ArrayList<GroupCreateInfo>();
                    for (Group g : request.addGroups) {
                        GroupCreateInfo info = new GroupCreateInfo();
                        info.group = g;
                        // Batch creation sends no members for the new groups.
                        info.memberIds = new ArrayList<Long>();
                        infos.add(info);
                    }
                    CallbackInfo<Object> r = sendSync(ProtocolCodes.RST_CREATE_GROUPS, builder.buildCreateGroupsReq(infos),
                            new Parser() {
                                @Override
                                public void parse(java.io.ByteArrayInputStream in, Callback cb) throws IOException {
                                    parser.parseCreateGroupsRsp(in, cb);
                                }
                            });
                    batch.addFailed = r.error;
                    lastError = r.error ? r.errorCode : lastError;
                    batch.addResults = (List) r.dataList;
                    if (batch.addResults != null) {
                        // Results are matched to groups by index, up to the shorter list. Example:
                        // groups [A, B] with results [{0, gid 101}, {5}] store A with server id
                        // 101 and leave B unsaved.
                        for (int i = 0; i < batch.addResults.size() && i < request.addGroups.size(); i++) {
                            GroupResult gr = batch.addResults.get(i);
                            if (gr.result == 0) {
                                Group g = request.addGroups.get(i);
                                g.serverId = gr.gid;
                                updateGroup(g);
                            }
                        }
                    }
                }
                if (request.deleteIds != null && !request.deleteIds.isEmpty()) {
                    CallbackInfo<Object> r = sendSync(ProtocolCodes.RST_DELETE_GROUPS,
                            builder.buildDeleteGroupsReq(request.deleteIds, PB_RstDeleteOrganType.DOT_MOVE), new Parser() {
                                @Override
                                public void parse(java.io.ByteArrayInputStream in, Callback cb) throws IOException {
                                    parser.parseDeleteGroupsRsp(in, cb);
                                }
                            });
                    batch.deleteFailed = r.error;
                    lastError = r.error ? r.errorCode : lastError;
                    batch.deleteResults = (List) r.dataList;
                    if (batch.deleteResults != null) {
                        // The local row is removed by the gid in each successful result, not by
                        // the requested id.
                        for (GroupResult gr : batch.deleteResults) {
                            if (gr.result == 0) {
                                deleteByServerId(gr.gid);
                            }
                        }
                    }
                }
                if (request.modifyGroups != null && !request.modifyGroups.isEmpty()) {
                    CallbackInfo<Object> r = sendSync(ProtocolCodes.RST_MODIFY_GROUPS, builder.buildModifyGroupsReq(
                            request.modifyGroups, new GroupContralBuilder().buildBriefContral(RequestScope.PART)), new Parser() {
                                @Override
                                public void parse(java.io.ByteArrayInputStream in, Callback cb) throws IOException {
                                    parser.parseModifyGroupsRsp(in, cb);
                                }
                            });
                    batch.updateFailed = r.error;
                    lastError = r.error ? r.errorCode : lastError;
                    batch.updateResults = (List) r.dataList;
                    // A failed modify request writes nothing locally.
                    if (!r.error) {
                        for (Group g : request.modifyGroups) {
                            // The parser drops results without a version, so a result is matched to
                            // its group by id; a group with no accepted result is not written.
                            GroupModifyResult done = null;
                            if (r.dataList != null) {
                                for (Object o : r.dataList) {
                                    GroupModifyResult mr = (GroupModifyResult) o;
                                    // If several results match the same group, the last one wins.
                                    if (mr.result == 0 && mr.group != null && mr.group.serverId == g.serverId) {
                                        done = mr;
                                    }
                                }
                            }
                            if (done == null) {
                                continue;
                            }
                            g.version = done.version;
                            updateGroup(g);
                        }
                    }
                }
                // error is never set here, so callers must read the batch's failed flags and
                // errorCode. errorCode is 0 when every attempted step succeeded. callback must not
                // be null.
                CallbackInfo info = new CallbackInfo();
                info.data = batch;
                info.errorCode = lastError;
                callback.deliver(info);
            }
        });
    }

    /** 我加入的群组 */
    public List<Group> queryJoinedGroups() throws SQLException {
        return GroupDao.RosterGroupService.getJoinedGroups();
    }

    /**
     * 部门编辑：type 0 新增、1 修改、3 删除，2 为上级部门及其下级部门的新顺序（subGids）。
     * 结果同 {@link #editGroups}。
     */
    public void updateGroups(final Collection<GroupChangeInfo> changes, final Callback callback) {
        runOffMain(new Runnable() {
            @Override
            public void run() {
                final GroupEditRequest request = new GroupEditRequest();
                request.addGroups = new ArrayList<Group>();
                request.modifyGroups = new ArrayList<Group>();
                request.deleteIds = new ArrayList<Long>();
                Group order = null;
                // changes must not be null. Entries without a group are skipped, and when several
                // have type 2 the last one sets the order.
                for (GroupChangeInfo c : changes) {
                    if (c == null || c.group == null) {
                        continue;
                    }
                    switch (c.type) {
                        case 0:
                            request.addGroups.add(c.group);
                            break;
                        case 1:
                            request.modifyGroups.add(c.group);
                            break;
                        case 3:
                            request.deleteIds.add(c.group.serverId);
                            break;
                        case 2:
                            order = c.group;
                            break;
                        default:
                            break;
                    }
                }
                final Group orderGroup = order;
                // This already runs off the main thread, so editGroups executes inline and its
                // callback arrives before this runnable ends.
                editGroups(request, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        GroupBatchResult batch = (GroupBatchResult) info.data;
                        // The reorder is skipped when the add step failed, as its temporary ids
                        // could not be replaced.
                        if (orderGroup != null && orderGroup.subGids != null && batch != null && !batch.addFailed) {
                            // New rows carry temporary negative ids; they are replaced by the ids
                            // the server gave them, in the same order.
                            List<Long> gids = new ArrayList<Long>();
                            int added = 0;
                            for (Long id : orderGroup.subGids) {
                                // Example: subGids [12, -1, 7, -2] with added gids [101, 102]
                                // becomes [12, 101, 7, 102]. Null ids, and negative ids beyond the
                                // added results, are dropped.
                                if (id != null && id < 0 && batch.addResults != null && added < batch.addResults.size()) {
                                    gids.add(batch.addResults.get(added++).gid);
                                } else if (id != null && id >= 0) {
                                    gids.add(id);
                                }
                            }
                            com.garsadex.pocket.protobuf.PB_RstResortMembersReq req = new com.garsadex.pocket.protobuf.PB_RstResortMembersReq();
                            req.gid = orderGroup.serverId;
                            req.gids = gids;
                            // The reorder outcome is ignored, and the caller is answered without
                            // waiting for it.
                            new GroupConverter().resortMembers(req, new Callback() {
                                @Override
                                public <E> void deliver(CallbackInfo<E> r) {
                                }
                            });
                        }
                        callback.deliver(info);
                    }
                });
            }
        });
    }

    /** 与服务器同步这些群组的成员（阻塞）；dataList 为同步成功的群组 id */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void syncGroupMembers(Collection<Long> groupServerIds, Callback callback, boolean fromPush) {
        List<Long> done = new ArrayList<Long>();
        com.garsadex.pocket.roster.callback.AddMembersTask task = new com.garsadex.pocket.roster.callback.AddMembersTask();
        if (groupServerIds != null) {
            for (Long gid : groupServerIds) {
                // Groups are synced one at a time. A return of 0 counts as success; any other
                // value leaves the id out. fromPush only affects the log line.
                if (gid != null && task.syncMembers(gid) == 0) {
                    done.add(gid);
                }
            }
        }
        AppLogger.info(TAG, "syncGroupMembers " + done.size() + " (push " + fromPush + ")");
        if (callback != null) {
            CallbackInfo info = new CallbackInfo();
            info.dataList = done;
            callback.deliver(info);
        }
    }

    /** 群组成员：options.fromCache 为 false 时先与服务器同步；dataList 为成员 */
    public void loadMembers(final long groupServerId, final MemberLoadOptions options, final Callback callback) {
        runOffMain(new Runnable() {
            @Override
            public void run() {
                com.garsadex.pocket.roster.callback.AddMembersTask task = new com.garsadex.pocket.roster.callback.AddMembersTask();
                // A null options object means sync first.
                if (options == null || !options.fromCache) {
                    task.syncMembers(groupServerId);
                }
                task.loadMembers(groupServerId, callback);
            }
        });
    }

    /** 公开群组的成员（向服务器取）；data 为 {@link com.garsadex.pocket.roster.net.RosterContactsResponse} */
    public void loadPublicMembers(long groupServerId, Callback callback) {
        com.garsadex.pocket.roster.net.StructureRequest request = new com.garsadex.pocket.roster.net.StructureRequest();
        // The group id travels in updateTime and is also given to the parser. Scope stays ALL and
        // the version lists stay null.
        request.updateTime = groupServerId;
        com.garsadex.pocket.roster.callback.StructureResponseParser parser = new com.garsadex.pocket.roster.callback.StructureResponseParser();
        parser.callback = callback;
        parser.updateTime = groupServerId;
        GroupConverter.fetch(request, parser);
    }

    /** 分页取群组（团队），从 cursor 之后开始，每页 20 个；data 为 {@link com.garsadex.pocket.roster.net.GroupListResult} */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void queryPublicTeams(long cursor, Callback callback) throws SQLException {
        // Blocks and calls back on the calling thread; callback must not be null. Each page holds
        // 20 custom-type groups after cursor, requested with a brief PART Contral.
        com.garsadex.pocket.protobuf.PB_RstGetAllGroupReq req = new com.garsadex.pocket.protobuf.PB_RstGetAllGroupReq();
        req.did = com.garsadex.pocket.MoaApplication.getInstance2().getCurrentDid();
        req.start_gid = cursor;
        req.count = 20;
        req.gtype = com.garsadex.pocket.protobuf.PB_GroupType.GT_CUSTOM;
        req.gc = new GroupContralBuilder().buildBriefContral(RequestScope.PART);
        MoaResult result = new MoaResult();
        int status = RequestSender.send((short) 3, ProtocolCodes.RST_GET_ALL_GROUP, req.toByteArray(), result);
        if (status != 0) {
            CallbackUtils.errorCallback(callback, status);
            return;
        }
        com.garsadex.pocket.roster.net.GroupListResult list = new com.garsadex.pocket.roster.net.GroupListResult();
        list.groups = new ArrayList<Group>();
        list.cursor = cursor;
        // An empty body is delivered as success with no groups, the cursor unchanged and total
        // left at its default.
        if (result.objectBytes != null) {
            try {
                com.garsadex.pocket.protobuf.PB_RstGetAllGroupRsp rsp = new com.squareup.wire.Wire().parseFrom(
                        result.objectBytes, com.garsadex.pocket.protobuf.PB_RstGetAllGroupRsp.class);
                if (rsp.result != null && rsp.result != 0) {
                    CallbackUtils.errorCallback(callback, rsp.result);
                    return;
                }
                GroupConverter converter = new GroupConverter();
                if (rsp.groups != null) {
                    for (com.garsadex.pocket.protobuf.PB_Group pb : rsp.groups) {
                        list.groups.add(converter.toGroup(pb));
                    }
                }
                // A missing next_gid keeps the old cursor, and a missing total falls back to this
                // page's size.
                list.cursor = rsp.next_gid == null ? cursor : rsp.next_gid;
                list.total = rsp.total == null ? list.groups.size() : rsp.total;
            } catch (IOException e) {
                CallbackUtils.errorCallback(callback, -1);
                return;
            }
        }
        CallbackInfo info = new CallbackInfo();
        info.data = list;
        callback.deliver(info);
    }

    /** 与服务器同步群组成员（连同本地没有的成员资料）后回调 dataList 为成员 */
    public void loadGroupMembers(final long groupServerId, final ParamName param, final Callback callback) {
        runOffMain(new Runnable() {
            @Override
            public void run() {
                com.garsadex.pocket.roster.callback.AddMembersTask task = new com.garsadex.pocket.roster.callback.AddMembersTask();
                // A failed sync is only logged, and members are still loaded afterwards.
                if (task.syncMembers(groupServerId) != 0) {
                    AppLogger.info(TAG, "loadGroupMembers: sync failed, local members only");
                }
                task.loadMembers(groupServerId, callback);
            }
        });
    }
}
