/*
 * Converts between the local Group model and PB_Group messages, and runs three blocking requests:
 * fetching groups by id, resorting members and fetching a department's members and sub-groups.
 * Conversions skip absent protocol fields, so a Group keeps its defaults. syncGroups builds on
 * fetchGroups and stores each fetched group through GroupDao. Failures reach callers as an
 * IOException from fetchGroups, or through CallbackUtils.errorCallback with a transport status, a
 * server result code or -1.
 */
package com.garsadex.pocket.roster.net;

import com.garsadex.moa.MoaResult;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.config.RequestScope;
import com.garsadex.pocket.common.config.RequestSender;
import com.garsadex.pocket.common.vo.IdVersion;
import com.garsadex.pocket.common.vo.OpType;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_GetGmGroupRsp;
import com.garsadex.pocket.protobuf.PB_GetGmPersonRsp;
import com.garsadex.pocket.protobuf.PB_Group;
import com.garsadex.pocket.protobuf.PB_Person;
import com.garsadex.pocket.protobuf.PB_RstGGMOpType;
import com.garsadex.pocket.protobuf.PB_RstGetGroupMemberReq;
import com.garsadex.pocket.protobuf.PB_RstGetGroupMemberRsp;
import com.garsadex.pocket.protobuf.PB_RstGetGroupResult;
import com.garsadex.pocket.protobuf.PB_RstGetGroupsReq;
import com.garsadex.pocket.protobuf.PB_RstGetGroupsRsp;
import com.garsadex.pocket.protobuf.PB_RstResortMembersReq;
import com.garsadex.pocket.protobuf.PB_RstResortMembersRsp;
import com.garsadex.pocket.roster.callback.StructureResponseParser;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.pojo.Group;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 部门/群组与协议对象的转换，以及按 id 从服务器取群组。
 */
public class GroupConverter {
    private static final String TAG = "GroupConverter";

    /**
     * A null message yields an empty Group rather than null, so the result is never null.
     */
    public Group toGroup(PB_Group pb) {
        Group g = new Group();
        if (pb == null) {
            return g;
        }
        // Each boxed field is copied only when present, so an absent field leaves the Group
        // default; name, address and relatedInfo are copied even when null.
        if (pb.gid != null) {
            g.serverId = pb.gid;
        }
        if (pb.gtype != null) {
            g.type = ContactEnumMapper.toGroupType(pb.gtype);
        }
        g.name = pb.name;
        if (pb.owner_pid != null) {
            g.groupOwnId = pb.owner_pid;
        }
        if (pb.create_time != null) {
            g.createdTime = pb.create_time;
        }
        g.address = pb.address;
        if (pb.department_gid != null) {
            g.pid = pb.department_gid;
        }
        if (pb.person_cnt != null) {
            g.memberCount = pb.person_cnt.intValue();
        }
        // haveSubGroup is derived from the count: group_cnt 3 sets subGroupCount 3 and
        // haveSubGroup true. Without group_cnt, both keep their defaults.
        if (pb.group_cnt != null) {
            g.subGroupCount = pb.group_cnt.intValue();
            g.haveSubGroup = g.subGroupCount > 0;
        }
        g.relatedInfo = pb.related_info;
        if (pb.udversion != null) {
            g.version = pb.udversion;
        }
        // Member and sub-group ids are copied into new ArrayLists, so later edits to the Group
        // lists do not touch the message lists.
        if (pb.pids != null) {
            g.groupBlob = new Group.GroupBlob();
            g.groupBlob.conSIds = new ArrayList<Long>(pb.pids);
        }
        if (pb.gids != null) {
            g.subGids = new ArrayList<Long>(pb.gids);
        }
        return g;
    }

    /**
     * Only id, type, name, owner, address, parent, related info and version are written back;
     * counts, creation time and id lists are not sent. A null Group yields an empty message.
     */
    public PB_Group toProtoGroup(Group g) {
        PB_Group pb = new PB_Group();
        if (g == null) {
            return pb;
        }
        pb.gid = g.serverId;
        if (g.type != null) {
            pb.gtype = ContactEnumMapper.toProtoGroupType(g.type);
        }
        pb.name = g.name;
        pb.owner_pid = g.groupOwnId;
        pb.address = g.address;
        pb.department_gid = g.pid;
        pb.related_info = g.relatedInfo;
        pb.udversion = g.version;
        return pb;
    }

    /** 只带 id 与版本的群组，用于同步比较 */
    public PB_Group toPbGroup(IdVersion idVersion) {
        // fetch uses these id-and-version pairs to list the groups it already knows.
        PB_Group pb = new PB_Group();
        pb.gid = idVersion.serverId;
        pb.udversion = idVersion.version;
        return pb;
    }

    /** 从服务器取这些群组（阻塞） */
    public static List<Group> fetchGroups(Collection<Long> gids) throws IOException {
        List<Group> groups = new ArrayList<Group>();
        // Null or empty input returns an empty list without sending anything.
        if (gids == null || gids.isEmpty()) {
            return groups;
        }
        PB_RstGetGroupsReq req = new PB_RstGetGroupsReq();
        req.did = MoaApplication.getInstance2().getCurrentDid();
        req.groups = new ArrayList<PB_Group>();
        // The LinkedHashSet drops duplicate ids but keeps first-seen order; for example, [5, 3, 5]
        // requests 5, then 3.
        for (Long gid : new LinkedHashSet<Long>(gids)) {
            PB_Group pb = new PB_Group();
            pb.gid = gid;
            req.groups.add(pb);
        }
        req.gc = new GroupContralBuilder().buildFullContral(RequestScope.PART);
        MoaResult result = new MoaResult();
        int status = RequestSender.send((short) 3, ProtocolCodes.RST_GET_GROUPS, req.toByteArray(), result);
        // A nonzero transport status becomes an IOException carrying that status.
        if (status != 0) {
            throw new IOException("get groups failed: " + status);
        }
        // A reply with no body counts as success with no groups.
        if (result.objectBytes == null) {
            return groups;
        }
        PB_RstGetGroupsRsp rsp = new Wire().parseFrom(result.objectBytes, PB_RstGetGroupsRsp.class);
        // Only a negative overall result is an error; zero, positive or absent results pass.
        if (rsp.result != null && rsp.result < 0) {
            throw new IOException("get groups result: " + rsp.result);
        }
        if (rsp.results != null) {
            GroupConverter converter = new GroupConverter();
            for (PB_RstGetGroupResult r : rsp.results) {
                // Entries with no group or a negative per-group result are skipped, so the list
                // can be shorter than the ids requested.
                if (r.group != null && (r.result == null || r.result >= 0)) {
                    groups.add(converter.toGroup(r.group));
                }
            }
        }
        return groups;
    }

    /**
     * 从服务器取这些群组（需要缓存的和已修改的）并存入本地；callback 的 dataList 为取到的群组。
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void syncGroups(List<Long> idsNeedCached, List<Long> modifiedIds, Callback callback, boolean fromPush) {
        // Both lists merge into one ordered set, so an id present in both is fetched once.
        LinkedHashSet<Long> ids = new LinkedHashSet<Long>();
        if (idsNeedCached != null) {
            ids.addAll(idsNeedCached);
        }
        if (modifiedIds != null) {
            ids.addAll(modifiedIds);
        }
        try {
            List<Group> groups = fetchGroups(ids);
            // Groups are stored one at a time; if an update throws SQLException, groups already
            // updated stay stored and the callback gets -1.
            for (Group g : groups) {
                GroupDao.INSTANCE.update(g);
            }
            AppLogger.info(TAG, "syncGroups: " + groups.size() + " (push " + fromPush + ")");
            if (callback != null) {
                CallbackInfo info = new CallbackInfo();
                info.dataList = groups;
                callback.deliver(info);
            }
        } catch (IOException e) {
            AppLogger.error(TAG, "syncGroups: " + e);
            CallbackUtils.errorCallback(callback, -1);
        } catch (SQLException e) {
            AppLogger.error(TAG, "syncGroups: " + e);
            CallbackUtils.errorCallback(callback, -1);
        }
    }

    /** 提交部门成员的新顺序 */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void resortMembers(PB_RstResortMembersReq request, Callback callback) {
        // A missing did is filled from MoaApplication's current value; a preset one is kept.
        if (request.did == null) {
            request.did = MoaApplication.getInstance2().getCurrentDid();
        }
        MoaResult result = new MoaResult();
        int status = RequestSender.send((short) 3, ProtocolCodes.RST_RESORT_MEMBERS, request.toByteArray(), result);
        // A nonzero transport status goes to the callback as the error code itself.
        if (status != 0) {
            CallbackUtils.errorCallback(callback, status);
            return;
        }
        // code stays null when the reply has no body, and that case is treated as success.
        Integer code = null;
        if (result.objectBytes != null) {
            try {
                code = new Wire().parseFrom(result.objectBytes, PB_RstResortMembersRsp.class).result;
            } catch (IOException e) {
                CallbackUtils.errorCallback(callback, -1);
                return;
            }
        }
        // Any nonzero server result, positive or negative, is an error here, unlike fetchGroups,
        // which rejects only negative results.
        if (code != null && code != 0) {
            CallbackUtils.errorCallback(callback, code);
            return;
        }
        // On success the delivered data is the gid from the request, not anything from the reply.
        CallbackInfo info = new CallbackInfo();
        info.data = request.gid;
        callback.deliver(info);
    }

    /**
     * 拉取部门结构（request.updateTime 为部门 id），应答转为 {@link RosterContactsResponse} 交给 parser.callback。
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void fetch(final StructureRequest request, final StructureResponseParser parser) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                PB_RstGetGroupMemberReq req = new PB_RstGetGroupMemberReq();
                req.did = MoaApplication.getInstance2().getCurrentDid();
                // req.gid takes request.updateTime, and op is always GGM_ALL.
                req.gid = request.updateTime;
                req.op = PB_RstGGMOpType.GGM_ALL;
                req.persons = new ArrayList<PB_Person>();
                // Known persons and groups are sent as id-and-version pairs; a null version list
                // sends an empty list.
                if (request.contactVersions != null) {
                    for (IdVersion iv : request.contactVersions) {
                        PB_Person p = new PB_Person();
                        p.pid = iv.serverId;
                        p.udversion = iv.version;
                        req.persons.add(p);
                    }
                }
                req.groups = new ArrayList<PB_Group>();
                if (request.groupVersions != null) {
                    GroupConverter c = new GroupConverter();
                    for (IdVersion iv : request.groupVersions) {
                        req.groups.add(c.toPbGroup(iv));
                    }
                }
                // Only PART maps to PART; any other value, including null, selects ALL, and the
                // same scope drives both the person and group controls.
                RequestScope scope = request.scope == StructureRequest.RequestScope.PART ? RequestScope.PART : RequestScope.ALL;
                req.pc = new PersonContralBuilder().buildFullContral(scope);
                req.gc = new GroupContralBuilder().buildFullContral(scope);
                MoaResult result = new MoaResult();
                int status = RequestSender.send((short) 3, ProtocolCodes.RST_GET_GROUP_MEMBER, req.toByteArray(), result);
                if (status != 0) {
                    CallbackUtils.errorCallback(parser.callback, status);
                    return;
                }
                RosterContactsResponse response = new RosterContactsResponse();
                if (result.objectBytes != null) {
                    try {
                        PB_RstGetGroupMemberRsp rsp = new Wire().parseFrom(result.objectBytes, PB_RstGetGroupMemberRsp.class);
                        // Any nonzero result aborts the whole fetch with that code.
                        if (rsp.result != null && rsp.result != 0) {
                            CallbackUtils.errorCallback(parser.callback, rsp.result);
                            return;
                        }
                        ContactNet net = new ContactNet();
                        if (rsp.gmprsps != null) {
                            for (PB_GetGmPersonRsp p : rsp.gmprsps) {
                                RosterContactsResponse.RosterContactItem item = new RosterContactsResponse.RosterContactItem();
                                item.opType = OpType.fromOpType(p.op);
                                // An absent pid or gid becomes serverId 0, and an absent person or
                                // group leaves contact or group null while the item is still
                                // added.
                                item.serverId = p.pid == null ? 0 : p.pid;
                                item.contact = p.person == null ? null : net.toContact(p.person);
                                response.items.add(item);
                            }
                        }
                        if (rsp.gmgrsps != null) {
                            GroupConverter c = new GroupConverter();
                            for (PB_GetGmGroupRsp g : rsp.gmgrsps) {
                                RosterContactsResponse.RosterGroupItem item = new RosterContactsResponse.RosterGroupItem();
                                item.opType = OpType.fromOpType(g.op);
                                item.serverId = g.gid == null ? 0 : g.gid;
                                item.group = g.group == null ? null : c.toGroup(g.group);
                                response.groups.add(item);
                            }
                        }
                    } catch (IOException e) {
                        CallbackUtils.errorCallback(parser.callback, -1);
                        return;
                    }
                }
                CallbackInfo info = new CallbackInfo();
                info.data = response;
                parser.callback.deliver(info);
            }
        };
        // On the main thread the work moves to a new thread named by TAG; on any other thread it
        // runs inline and blocks the caller, so parser.callback runs on whichever thread did the
        // work.
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            new Thread(r, TAG).start();
        } else {
            r.run();
        }
    }
}
