/*
 * Reads and writes server records that limit who may see a person's or department's number, and
 * joins them with local contacts and groups. queryRange fetches every record, picks or creates one
 * record for each requested contact and group, fills the viewer lists and delivers them.
 * updateRange and removeVo turn a record into a permit and send it through setPermits. Both
 * network paths go through runOffMain, so the callback runs either on a new background thread or
 * on the calling thread when that is not the main thread. Failures reach the callback as error
 * codes, not as exceptions.
 */
package com.garsadex.pocket.roster.service;

import com.garsadex.moa.MoaResult;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.config.RequestSender;
import com.garsadex.pocket.protobuf.PB_RstGetPermitsReq;
import com.garsadex.pocket.protobuf.PB_RstGetPermitsRsp;
import com.garsadex.pocket.protobuf.PB_RstPermit;
import com.garsadex.pocket.protobuf.PB_RstSetPermitsReq;
import com.garsadex.pocket.protobuf.PB_RstSetPermitsRsp;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.vo.LimitSeeNumberVo;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 限制查看号码的设置：每条记录限定某人（type 1）或某部门（type 2）的号码只让指定的人和部门查看。
 */
public final class RosterService {

    /** 设置记录（新增或修改） */
    private static final int OPTYPE_SET = 1;
    /** 删除记录 */
    private static final int OPTYPE_DELETE = 2;

    private RosterService() {
    }

    public static String getDomainType() {
        return DomainService.getDomainType();
    }

    /**
     * Looks a group up by server id; a database error is swallowed and yields null, so callers
     * treat it the same as a missing group.
     */
    private static Group localGroup(long serverId) {
        try {
            return GroupDao.INSTANCE.queryByServerId(serverId);
        } catch (SQLException e) {
            return null;
        }
    }

    /** 填上各记录的对象（人或部门） */
    public static void fillVoDetails(List<LimitSeeNumberVo> voList) {
        if (voList == null) {
            return;
        }
        for (LimitSeeNumberVo vo : voList) {
            // Only empty slots are filled, and ids that are null or not positive are skipped; the
            // group can stay null if localGroup finds nothing.
            if (vo.pid != null && vo.pid > 0 && vo.contact == null) {
                vo.contact = ContactService.getContact(vo.pid);
            }
            if (vo.gid != null && vo.gid > 0 && vo.group == null) {
                vo.group = localGroup(vo.gid);
            }
        }
    }

    /** 填上各记录中可查看号码的人和部门 */
    public static void fillVoRelations(List<LimitSeeNumberVo> voList) {
        if (voList == null) {
            return;
        }
        for (LimitSeeNumberVo vo : voList) {
            // Both viewer lists are always replaced; a null id list gives an empty list, and group
            // ids with no local group are dropped, so canSeeGroups can be shorter than canSeeGids.
            vo.canSeeContacts = vo.canSeePids == null ? new ArrayList<Contact>() : ContactService.queryContacts(vo.canSeePids);
            vo.canSeeGroups = new ArrayList<Group>();
            if (vo.canSeeGids != null) {
                for (Long gid : vo.canSeeGids) {
                    Group g = gid == null ? null : localGroup(gid);
                    if (g != null) {
                        vo.canSeeGroups.add(g);
                    }
                }
            }
        }
    }

    private static PB_RstPermit toPermit(LimitSeeNumberVo vo, List<Contact> canSeeContacts, List<Group> canSeeGroups) {
        PB_RstPermit p = new PB_RstPermit();
        // A record id of zero or less marks a record that was never saved, so the permit's id is
        // left unset.
        if (vo.recordId > 0) {
            p.id = vo.recordId;
        }
        // Permit type numbering is the reverse of the record's: a department record (2) is sent as
        // 1, and any other type is sent as 2.
        p.type = vo.type == 2 ? 1 : 2;
        p.pid = vo.pid;
        p.gid = vo.gid;
        // Viewers are sent only as server ids; a null list becomes an empty id list.
        p.pids = new ArrayList<Long>();
        if (canSeeContacts != null) {
            for (Contact c : canSeeContacts) {
                p.pids.add(c.serverId);
            }
        }
        p.gids = new ArrayList<Long>();
        if (canSeeGroups != null) {
            for (Group g : canSeeGroups) {
                p.gids.add(g.serverId);
            }
        }
        return p;
    }

    /** 服务器上的全部记录（阻塞）；失败时抛出 IOException */
    static List<LimitSeeNumberVo> fetchAll() throws IOException {
        PB_RstGetPermitsReq req = new PB_RstGetPermitsReq();
        req.did = MoaApplication.getInstance2().getCurrentDid();
        req.version = 0;
        MoaResult result = new MoaResult();
        // A nonzero transport status and a nonzero result code in the reply both become
        // IOException; a reply with no body gives an empty list, never null.
        int status = RequestSender.send((short) 3, ProtocolCodes.RST_GET_PERMITS, req.toByteArray(), result);
        if (status != 0) {
            throw new IOException("get permits: " + status);
        }
        List<LimitSeeNumberVo> list = null;
        if (result.objectBytes != null) {
            PB_RstGetPermitsRsp rsp = new Wire().parseFrom(result.objectBytes, PB_RstGetPermitsRsp.class);
            if (rsp.result != null && rsp.result != 0) {
                throw new IOException("get permits result: " + rsp.result);
            }
            list = LimitSeeNumberVo.fromPermitList(rsp.permits);
        }
        return list == null ? new ArrayList<LimitSeeNumberVo>() : list;
    }

    private static void runOffMain(Runnable r) {
        // On the main looper the work moves to a new thread; on any other thread it runs
        // synchronously, so the caller blocks until the callback has been delivered.
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            new Thread(r, "RosterService").start();
        } else {
            r.run();
        }
    }

    /**
     * 这些人和部门的限制记录：已有的取自服务器，没有的给出新记录；dataList 为 {@link LimitSeeNumberVo}。
     */
    public static void queryRange(final List<Contact> contacts, final List<Group> groups, final Callback callback) {
        runOffMain(new Runnable() {
            @SuppressWarnings({ "unchecked", "rawtypes" })
            @Override
            public void run() {
                List<LimitSeeNumberVo> all;
                try {
                    all = fetchAll();
                } catch (IOException e) {
                    CallbackUtils.errorCallback(callback, -1);
                    return;
                }
                List<LimitSeeNumberVo> out = new ArrayList<LimitSeeNumberVo>();
                if (contacts != null) {
                    for (Contact c : contacts) {
                        LimitSeeNumberVo found = null;
                        // There is no break, so if several records match, the last one wins.
                        for (LimitSeeNumberVo vo : all) {
                            if (vo.type == 1 && vo.pid != null && vo.pid == c.serverId) {
                                found = vo;
                            }
                        }
                        // A contact without a server record gets a fresh record with only type and
                        // pid set and no record id.
                        if (found == null) {
                            found = new LimitSeeNumberVo();
                            found.type = 1;
                            found.pid = c.serverId;
                        }
                        found.contact = c;
                        out.add(found);
                    }
                }
                if (groups != null) {
                    for (Group g : groups) {
                        LimitSeeNumberVo found = null;
                        // As with contacts, the last matching department record wins.
                        for (LimitSeeNumberVo vo : all) {
                            if (vo.type == 2 && vo.gid != null && vo.gid == g.serverId) {
                                found = vo;
                            }
                        }
                        if (found == null) {
                            found = new LimitSeeNumberVo();
                            found.type = 2;
                            found.gid = g.serverId;
                        }
                        found.group = g;
                        out.add(found);
                    }
                }
                // Viewer lists are rebuilt for both existing and fresh records before delivery.
                fillVoRelations(out);
                CallbackInfo info = new CallbackInfo();
                info.dataList = out;
                callback.deliver(info);
            }
        });
    }

    private static void setPermits(final int optype, final PB_RstPermit permit, final LimitSeeNumberVo vo,
            final Callback callback) {
        runOffMain(new Runnable() {
            @SuppressWarnings({ "unchecked", "rawtypes" })
            @Override
            public void run() {
                PB_RstSetPermitsReq req = new PB_RstSetPermitsReq();
                req.did = MoaApplication.getInstance2().getCurrentDid();
                req.optype = optype;
                req.permits = new ArrayList<PB_RstPermit>();
                req.permits.add(permit);
                MoaResult result = new MoaResult();
                int status = RequestSender.send((short) 3, ProtocolCodes.RST_SET_PERMITS, req.toByteArray(), result);
                // A transport failure reports the status itself, a nonzero server result reports
                // that code, and a body that cannot be parsed reports -1.
                if (status != 0) {
                    CallbackUtils.errorCallback(callback, status);
                    return;
                }
                if (result.objectBytes != null) {
                    try {
                        PB_RstSetPermitsRsp rsp = new Wire().parseFrom(result.objectBytes, PB_RstSetPermitsRsp.class);
                        if (rsp.result != null && rsp.result != 0) {
                            CallbackUtils.errorCallback(callback, rsp.result);
                            return;
                        }
                        // The first returned permit's id is copied back, so that toPermit sends it
                        // with later updates and deletes of a newly created record.
                        if (rsp.permits != null && !rsp.permits.isEmpty() && rsp.permits.get(0).id != null) {
                            vo.recordId = rsp.permits.get(0).id;
                        }
                    } catch (IOException e) {
                        CallbackUtils.errorCallback(callback, -1);
                        return;
                    }
                }
                // A reply without a body still counts as success and delivers vo with its record
                // id unchanged.
                CallbackInfo info = new CallbackInfo();
                info.data = vo;
                callback.deliver(info);
            }
        });
    }

    /** 修改该记录的可查看范围；成功时 data 为该记录（已更新） */
    public static void updateRange(LimitSeeNumberVo vo, List<Contact> contacts, List<Group> groups, Callback callback) {
        // vo's viewer lists are replaced before the request, so they keep the new values even if
        // the server rejects the change.
        vo.canSeeContacts = contacts;
        vo.canSeeGroups = groups;
        setPermits(OPTYPE_SET, toPermit(vo, contacts, groups), vo, callback);
    }

    /** 删除该记录 */
    public static void removeVo(LimitSeeNumberVo vo, Callback callback) {
        // The delete permit carries vo's current viewer lists alongside its id and target.
        setPermits(OPTYPE_DELETE, toPermit(vo, vo.canSeeContacts, vo.canSeeGroups), vo, callback);
    }
}
