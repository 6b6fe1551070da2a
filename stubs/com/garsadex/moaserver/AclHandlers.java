// Stand-in for the company server (not part of the app): its privilege services. The privilege
// sync (ACL_SYNC, server type 16) tells a person his role in each kind of management privilege the
// app knows (PrivilegeType): administrator for the company's administrators, else normal, with the
// administrators as those who verify. Setting who may see whose records in a module (SET_PERMIT,
// server type 56; read back by Handlers' GET_PERMIT) is for administrators only and changes the
// person's permits in the Store's data: the module in "permits", the groups in "permit_gids" (one
// list per person in this stand-in, shared by his modules).
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_Permit;
import com.garsadex.pocket.protobuf.PB_PrvlgItem;
import com.garsadex.pocket.protobuf.PB_PrvlgManSyncReq;
import com.garsadex.pocket.protobuf.PB_PrvlgManSyncRsp;
import com.garsadex.pocket.protobuf.PB_SetPermitReq;
import com.garsadex.pocket.protobuf.PB_SetPermitRsp;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The privilege sync and the setting of module permits. */
public final class AclHandlers {

    /** PB_PrvlgRole values. */
    static final int ROLE_NORMAL = 0, ROLE_ADMIN = 1;

    private final Store store;
    private final Wire wire = new Wire();

    private AclHandlers(Store store) {
        this.store = store;
    }

    static void register(MoaServer server) {
        final AclHandlers h = new AclHandlers(server.store);
        server.on(ProtocolCodes.ACL_SYNC, (s, body) -> h.sync(s, h.wire.parseFrom(body, PB_PrvlgManSyncReq.class)));
        server.on(ProtocolCodes.SET_PERMIT, (s, body) -> h.setPermit(s, h.wire.parseFrom(body, PB_SetPermitReq.class)));
    }

    /** The groups the person may see in the module ("PMT_..."), null when he holds no permit there (for tests). */
    public static List<Long> permitGroups(Store store, long pid, String module) {
        synchronized (store) {
            Store.Person p = store.persons.get(pid);
            return p == null || !p.permits.contains(module) ? null : new ArrayList<Long>(p.permit_gids);
        }
    }

    /** The asking person's role in every kind of privilege; the administrators verify. */
    private PB_PrvlgManSyncRsp sync(Session s, PB_PrvlgManSyncReq req) {
        PB_PrvlgManSyncRsp rsp = new PB_PrvlgManSyncRsp();
        List<Long> admins = new ArrayList<Long>();
        Store.Person me;
        synchronized (store) {
            me = store.persons.get(s.pid);
            for (Store.Person p : store.persons.values()) {
                if (p.admin) {
                    admins.add(p.pid);
                }
            }
        }
        if (me == null) {
            rsp.result = ErrorCodes.NOT_EXIST;
            return rsp;
        }
        rsp.items = new ArrayList<PB_PrvlgItem>();
        for (PrivilegeType type : PrivilegeType.values()) {
            PB_PrvlgItem item = new PB_PrvlgItem();
            item.type = type.getCode();
            item.roles = Collections.singletonList(me.admin ? ROLE_ADMIN : ROLE_NORMAL);
            item.verify_pids = admins;
            rsp.items.add(item);
        }
        rsp.result = 0;
        return rsp;
    }

    /**
     * ADD and OVERWRITE_PERSON give each listed person the module with the listed groups (none
     * left: the permit goes); OVERWRITE_ALL also takes it from everyone not listed.
     */
    private PB_SetPermitRsp setPermit(Session s, PB_SetPermitReq req) {
        PB_SetPermitRsp rsp = new PB_SetPermitRsp();
        synchronized (store) {
            Store.Person me = store.persons.get(s.pid);
            List<PB_Permit> perms = req.perms == null ? Collections.<PB_Permit>emptyList() : req.perms;
            if (me == null || !me.admin) {
                rsp.result = ErrorCodes.ERR_NO_PERMISSION;
                return rsp;
            }
            if (req.module == null) {
                rsp.result = ErrorCodes.INVALID_PARAM;
                return rsp;
            }
            for (PB_Permit p : perms) {
                if (p.uid == null || !store.persons.containsKey(p.uid)) {
                    rsp.result = ErrorCodes.NOT_EXIST;
                    return rsp;
                }
            }
            String module = req.module.name();
            Set<Long> listed = new HashSet<Long>();
            for (PB_Permit p : perms) {
                listed.add(p.uid);
                Store.Person person = store.persons.get(p.uid);
                person.permits.remove(module);
                if (p.gids != null && !p.gids.isEmpty()) {
                    person.permits.add(module);
                    person.permit_gids.clear();
                    person.permit_gids.addAll(p.gids);
                } else if (person.permits.isEmpty()) {
                    person.permit_gids.clear();
                }
                MoaServer.log("permit " + module + " of pid " + p.uid + ": groups " + person.permit_gids + " by pid " + s.pid);
            }
            if (req.type == PB_SetPermitReq.PB_Type.OVERWRITE_ALL) {
                for (Store.Person person : store.persons.values()) {
                    if (!listed.contains(person.pid)) {
                        person.permits.remove(module);
                    }
                }
            }
        }
        rsp.result = 0;
        return rsp;
    }
}
