// Stand-in for the company server (not part of the app): its privilege services. The privilege
// sync (ACL_SYNC, server type 16) tells a person his role in each kind of management privilege the
// app knows (PrivilegeType): administrator for the company's administrators and those assigned to
// the kind, else normal, with the verifiers assigned (none kept: the administrators). The
// assignments (PRVLG_MAN_GET, PRVLG_MAN_UPDATE: who holds a kind and who verifies it) are kept per
// kind, changed by administrators and the kind's holders. Administrators give persons modules
// (PRIVILEGE_ADD_RECORD; 1 writing notices, 27 group SMS) and take them (PRIVILEGE_CANCEL): the
// persons' "modules", which PRIVILEGE_GET_MODULE_LIST answers. Setting who may see whose records in a module (SET_PERMIT,
// server type 56; read back by Handlers' GET_PERMIT) is for administrators only and changes the
// person's permits in the Store's data: "permits" holds per module the groups he sees there.
// The company's privacy settings (server type 3): the domain set (GET_DOMAIN_SET and
// RST_GET_DOMAIN_SET read it, answering the set only to a client holding another version, with the
// version as result since the app takes a result > 0 as success; SET_DOMAIN_SET, administrators
// only, changes the fields its control marks, all of them with PDSCT_ALL); the persons whose number
// is hidden (RST_GET_HIDE_PERSON: those kept hidden by RST_MODIFY_PERSONS' hide_account); the
// records that limit who sees a person's or a department's number (RST_GET_PERMITS and
// RST_SET_PERMITS, type 1 a department, 2 a person, with the persons and departments that may see
// it), and from them what one person may see (RST_GET_USER_PERMIT).
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_Permit;
import com.garsadex.pocket.protobuf.PB_AddPrivilegeRecordReq;
import com.garsadex.pocket.protobuf.PB_AddPrivilegeRecordRsp;
import com.garsadex.pocket.protobuf.PB_Privilege;
import com.garsadex.pocket.protobuf.PB_PrivilegeCancelReq;
import com.garsadex.pocket.protobuf.PB_PrivilegeCancelRsp;
import com.garsadex.pocket.protobuf.PB_PrivilegeRecord;
import com.garsadex.pocket.protobuf.PB_PrvlgItem;
import com.garsadex.pocket.protobuf.PB_PrvlgManGetReq;
import com.garsadex.pocket.protobuf.PB_PrvlgManGetRsp;
import com.garsadex.pocket.protobuf.PB_PrvlgManItem;
import com.garsadex.pocket.protobuf.PB_PrvlgManUpdateReq;
import com.garsadex.pocket.protobuf.PB_PrvlgManUpdateRsp;
import com.garsadex.pocket.protobuf.PB_PrvlgManSyncReq;
import com.garsadex.pocket.protobuf.PB_PrvlgManSyncRsp;
import com.garsadex.pocket.protobuf.PB_SetPermitReq;
import com.garsadex.pocket.protobuf.PB_SetPermitRsp;
import com.garsadex.pocket.protobuf.PB_DomainSet;
import com.garsadex.pocket.protobuf.PB_DomainSetContral;
import com.garsadex.pocket.protobuf.PB_DomainSetContralType;
import com.garsadex.pocket.protobuf.PB_RstGetDomainSetReq;
import com.garsadex.pocket.protobuf.PB_RstGetDomainSetRsp;
import com.garsadex.pocket.protobuf.PB_RstGetHidePersonRsp;
import com.garsadex.pocket.protobuf.PB_RstGetPermitsRsp;
import com.garsadex.pocket.protobuf.PB_RstGetUserPermitReq;
import com.garsadex.pocket.protobuf.PB_RstGetUserPermitRsp;
import com.garsadex.pocket.protobuf.PB_RstPermit;
import com.garsadex.pocket.protobuf.PB_RstSetDomainSetReq;
import com.garsadex.pocket.protobuf.PB_RstSetDomainSetRsp;
import com.garsadex.pocket.protobuf.PB_RstSetPermitsReq;
import com.garsadex.pocket.protobuf.PB_RstSetPermitsRsp;
import com.garsadex.pocket.protobuf.PB_RstUserPermit;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.wire.Wire;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The privilege sync and the setting of module permits. */
public final class AclHandlers {

    /** PB_PrvlgRole values. */
    static final int ROLE_NORMAL = 0, ROLE_ADMIN = 1;
    /** The kept assignments of the kinds of management privilege, id the kind's code. */
    static final String PRVLG_MAN = "prvlg_man";

    private final Store store;
    private final Wire wire = new Wire();

    private AclHandlers(Store store) {
        this.store = store;
    }

    static void register(MoaServer server) {
        final AclHandlers h = new AclHandlers(server.store);
        server.on(ProtocolCodes.ACL_SYNC, (s, body) -> h.sync(s, h.wire.parseFrom(body, PB_PrvlgManSyncReq.class)));
        server.on(ProtocolCodes.PRVLG_MAN_GET, (s, body) -> h.assignments(s, h.wire.parseFrom(body, PB_PrvlgManGetReq.class)));
        server.on(ProtocolCodes.PRVLG_MAN_UPDATE, (s, body) -> h.assign(s, h.wire.parseFrom(body, PB_PrvlgManUpdateReq.class)));
        server.on(ProtocolCodes.PRIVILEGE_ADD_RECORD, (s, body) -> h.addModule(s, h.wire.parseFrom(body, PB_AddPrivilegeRecordReq.class)));
        server.on(ProtocolCodes.PRIVILEGE_CANCEL, (s, body) -> h.cancelModule(s, h.wire.parseFrom(body, PB_PrivilegeCancelReq.class)));
        server.on(ProtocolCodes.SET_PERMIT, (s, body) -> h.setPermit(s, h.wire.parseFrom(body, PB_SetPermitReq.class)));
        server.on(ProtocolCodes.GET_DOMAIN_SET, (s, body) -> h.domainSet(h.wire.parseFrom(body, PB_RstGetDomainSetReq.class)));
        server.on(ProtocolCodes.RST_GET_DOMAIN_SET, (s, body) -> h.domainSet(h.wire.parseFrom(body, PB_RstGetDomainSetReq.class)));
        server.on(ProtocolCodes.SET_DOMAIN_SET, (s, body) -> h.setDomainSet(s, h.wire.parseFrom(body, PB_RstSetDomainSetReq.class)));
        server.on(ProtocolCodes.RST_GET_HIDE_PERSON, (s, body) -> h.hidden(s));
        server.on(ProtocolCodes.RST_GET_PERMITS, (s, body) -> h.limits(s));
        server.on(ProtocolCodes.RST_SET_PERMITS, (s, body) -> h.setLimits(s, h.wire.parseFrom(body, PB_RstSetPermitsReq.class)));
        server.on(ProtocolCodes.RST_GET_USER_PERMIT, (s, body) -> h.userPermit(s, h.wire.parseFrom(body, PB_RstGetUserPermitReq.class)));
    }

    /** The groups the person may see in the module ("PMT_..."), null when he holds no permit there (for tests). */
    public static List<Long> permitGroups(Store store, long pid, String module) {
        synchronized (store) {
            Store.Person p = store.persons.get(pid);
            return p == null || !p.permits.containsKey(module) ? null : new ArrayList<Long>(p.permits.get(module));
        }
    }

    /** The persons whose number is hidden (for tests). */
    public static List<Long> hiddenPersons(Store store) {
        List<Long> pids = new ArrayList<Long>();
        synchronized (store) {
            for (Store.Person p : store.persons.values()) {
                if (p.hide_account == 1) {
                    pids.add(p.pid);
                }
            }
        }
        return pids;
    }

    /** The persons who hold one kind of management privilege: as assigned, else the administrators. */
    private List<Long> holders(PrivilegeType type, String field) {
        JsonObject kept = store.record(PRVLG_MAN, type.getCode());
        List<Long> pids = new ArrayList<Long>();
        if (kept != null) {
            for (com.google.gson.JsonElement e : kept.getAsJsonArray(field)) {
                pids.add(e.getAsLong());
            }
            return pids;
        }
        for (Store.Person p : store.persons.values()) {
            if (p.admin) {
                pids.add(p.pid);
            }
        }
        return pids;
    }

    /** The modules each person holds (PRIVILEGE_GET_MODULE_LIST answers them; for tests). */
    public static List<Integer> modules(Store store, long pid) {
        synchronized (store) {
            Store.Person p = store.persons.get(pid);
            return p == null ? null : new ArrayList<Integer>(p.modules);
        }
    }

    /**
     * The asking person's role in every kind of privilege: administrator for the company's
     * administrators and those assigned to it; its verifiers as assigned, else the administrators.
     */
    private PB_PrvlgManSyncRsp sync(Session s, PB_PrvlgManSyncReq req) {
        PB_PrvlgManSyncRsp rsp = new PB_PrvlgManSyncRsp();
        synchronized (store) {
            Store.Person me = store.persons.get(s.pid);
            if (me == null) {
                rsp.result = ErrorCodes.NOT_EXIST;
                return rsp;
            }
            rsp.items = new ArrayList<PB_PrvlgItem>();
            for (PrivilegeType type : PrivilegeType.values()) {
                PB_PrvlgItem item = new PB_PrvlgItem();
                item.type = type.getCode();
                item.roles = Collections.singletonList(me.admin || holders(type, "man_pids").contains(me.pid) ? ROLE_ADMIN : ROLE_NORMAL);
                item.verify_pids = holders(type, "verify_pids");
                rsp.items.add(item);
            }
        }
        rsp.result = 0;
        return rsp;
    }

    /** Is the person an administrator of the company or assigned to this kind of privilege. */
    static boolean holds(Store store, long pid, PrivilegeType type) {
        synchronized (store) {
            Store.Person me = store.persons.get(pid);
            return me != null && (me.admin || new AclHandlers(store).holders(type, "man_pids").contains(pid));
        }
    }

    /** The assignments of the asked kinds (none asked: all), for any person of the company. */
    private PB_PrvlgManGetRsp assignments(Session s, PB_PrvlgManGetReq req) {
        PB_PrvlgManGetRsp rsp = new PB_PrvlgManGetRsp();
        rsp.items = new ArrayList<PB_PrvlgManItem>();
        synchronized (store) {
            if (!store.persons.containsKey(s.pid)) {
                rsp.result = ErrorCodes.NOT_EXIST;
                return rsp;
            }
            for (PrivilegeType type : PrivilegeType.values()) {
                if (req.types != null && !req.types.isEmpty() && !req.types.contains(type.getCode())) {
                    continue;
                }
                PB_PrvlgManItem item = new PB_PrvlgManItem();
                item.type = type.getCode();
                item.name = type.name();
                item.man_pids = holders(type, "man_pids");
                item.verify_pids = holders(type, "verify_pids");
                rsp.items.add(item);
            }
        }
        rsp.result = 0;
        return rsp;
    }

    /** Keeps who holds one kind of privilege and who verifies it; persons of the company only. */
    private PB_PrvlgManUpdateRsp assign(Session s, PB_PrvlgManUpdateReq req) {
        PB_PrvlgManUpdateRsp rsp = new PB_PrvlgManUpdateRsp();
        PrivilegeType type = req.item == null || req.item.type == null ? null : PrivilegeType.fromCode(req.item.type);
        synchronized (store) {
            if (type == null) {
                rsp.result = ErrorCodes.INVALID_PARAM;
                return rsp;
            }
            if (!holds(store, s.pid, type)) {
                rsp.result = ErrorCodes.ERR_NO_PERMISSION;
                return rsp;
            }
            JsonObject kept = new JsonObject();
            kept.addProperty("id", type.getCode());
            for (String field : new String[]{"man_pids", "verify_pids"}) {
                List<Long> pids = "man_pids".equals(field) ? req.item.man_pids : req.item.verify_pids;
                com.google.gson.JsonArray list = new com.google.gson.JsonArray();
                for (Long pid : pids == null ? Collections.<Long>emptyList() : pids) {
                    if (pid == null || !store.persons.containsKey(pid)) {
                        rsp.result = ErrorCodes.CONTACT_NOT_EXIST;
                        return rsp;
                    }
                    list.add(pid);
                }
                kept.add(field, list);
            }
            store.saveRecord(PRVLG_MAN, kept, s.pid);
            MoaServer.log("privilege " + type + " assigned " + kept + " by pid " + s.pid);
        }
        rsp.result = 0;
        return rsp;
    }

    /** Administrators give the listed persons the records' modules (persons' "modules"). */
    private PB_AddPrivilegeRecordRsp addModule(Session s, PB_AddPrivilegeRecordReq req) {
        PB_AddPrivilegeRecordRsp rsp = new PB_AddPrivilegeRecordRsp();
        List<PB_PrivilegeRecord> records = req.records == null ? Collections.<PB_PrivilegeRecord>emptyList() : req.records;
        synchronized (store) {
            Store.Person me = store.persons.get(s.pid);
            if (me == null || !me.admin) {
                rsp.result = ErrorCodes.ERR_NO_PERMISSION;
                return rsp;
            }
            for (PB_PrivilegeRecord r : records) {
                for (Long pid : r.owner == null || r.owner.pids == null ? Collections.<Long>emptyList() : r.owner.pids) {
                    if (pid == null || !store.persons.containsKey(pid)) {
                        rsp.result = ErrorCodes.CONTACT_NOT_EXIST;
                        return rsp;
                    }
                }
            }
            rsp.ids = new ArrayList<Long>();
            for (PB_PrivilegeRecord r : records) {
                for (Long pid : r.owner == null || r.owner.pids == null ? Collections.<Long>emptyList() : r.owner.pids) {
                    Store.Person person = store.persons.get(pid);
                    for (PB_Privilege p : r.privileges == null ? Collections.<PB_Privilege>emptyList() : r.privileges) {
                        if (p.module != null && !person.modules.contains(p.module)) {
                            person.modules.add(p.module);
                        }
                    }
                    MoaServer.log("modules of pid " + pid + ": " + person.modules + " by pid " + s.pid);
                }
                rsp.ids.add(store.newId());
            }
        }
        rsp.result = 0;
        return rsp;
    }

    /** Administrators take the modules from the listed persons; entries naming no such person come back. */
    private PB_PrivilegeCancelRsp cancelModule(Session s, PB_PrivilegeCancelReq req) {
        PB_PrivilegeCancelRsp rsp = new PB_PrivilegeCancelRsp();
        rsp.privileges = new ArrayList<PB_Privilege>();
        synchronized (store) {
            Store.Person me = store.persons.get(s.pid);
            if (me == null || !me.admin) {
                rsp.result = ErrorCodes.ERR_NO_PERMISSION;
                return rsp;
            }
            for (PB_Privilege p : req.privileges == null ? Collections.<PB_Privilege>emptyList() : req.privileges) {
                for (Long pid : p.pids == null ? Collections.<Long>emptyList() : p.pids) {
                    Store.Person person = pid == null ? null : store.persons.get(pid);
                    if (person == null || p.module == null) {
                        rsp.privileges.add(p);
                        break;
                    }
                    person.modules.remove(p.module);
                    MoaServer.log("modules of pid " + pid + ": " + person.modules + " by pid " + s.pid);
                }
            }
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
                    person.permits.put(module, new ArrayList<Long>(p.gids));
                }
                MoaServer.log("permit " + module + " of pid " + p.uid + ": groups " + person.permits.get(module) + " by pid " + s.pid);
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

    // ---------------------------------------------------------------- privacy settings

    static final String DOMAIN_SET = "domain_set"; // one record, id the company's did
    static final String LIMITS = "rst_permit"; // the number limits, PB_RstPermit's fields
    /** The domain set's fields kept (PB_DomainSet and its control PB_DomainSetContral share these names). */
    private static final String[] SET_FIELDS = {"hide_account", "export_customer", "export_salechance",
            "export_workflow", "export_workreport", "export_legwork", "vip", "organization", "store_config_att"};

    private JsonObject domainSetRecord() {
        JsonObject ds = store.record(DOMAIN_SET, store.company.did);
        if (ds == null) {
            ds = new JsonObject();
            ds.addProperty("id", store.company.did);
            ds.addProperty("hide_account", 0);
            ds.addProperty("udversion", 1);
            store.saveRecord(DOMAIN_SET, ds, 0);
        }
        return ds;
    }

    private static PB_DomainSet toPbSet(JsonObject ds) throws ReflectiveOperationException {
        PB_DomainSet set = new PB_DomainSet();
        for (String name : SET_FIELDS) {
            if (ds.has(name)) {
                Field f = PB_DomainSet.class.getField(name);
                f.set(set, f.getType() == Integer.class ? (Object) ds.get(name).getAsInt() : ds.get(name).getAsString());
            }
        }
        set.udversion = ds.get("udversion").getAsInt();
        return set;
    }

    private PB_RstGetDomainSetRsp domainSet(PB_RstGetDomainSetReq req) throws ReflectiveOperationException {
        PB_RstGetDomainSetRsp rsp = new PB_RstGetDomainSetRsp();
        synchronized (store) {
            JsonObject ds = domainSetRecord();
            int version = ds.get("udversion").getAsInt();
            rsp.result = version;
            if (req.set == null || req.set.udversion == null || req.set.udversion != version) {
                rsp.set = toPbSet(ds);
            }
        }
        return rsp;
    }

    private PB_RstSetDomainSetRsp setDomainSet(Session s, PB_RstSetDomainSetReq req) throws ReflectiveOperationException {
        PB_RstSetDomainSetRsp rsp = new PB_RstSetDomainSetRsp();
        synchronized (store) {
            Store.Person me = store.persons.get(s.pid);
            if (me == null || !me.admin) {
                rsp.result = ErrorCodes.ERR_NO_PERMISSION;
                return rsp;
            }
            if (req.set == null || req.dsc == null) {
                rsp.result = ErrorCodes.INVALID_PARAM;
                return rsp;
            }
            boolean all = req.dsc.op != null && req.dsc.op == PB_DomainSetContralType.PDSCT_ALL.ordinal();
            JsonObject ds = domainSetRecord();
            for (String name : SET_FIELDS) {
                Object flag = PB_DomainSetContral.class.getField(name).get(req.dsc);
                Object value = PB_DomainSet.class.getField(name).get(req.set);
                if ((all || Integer.valueOf(1).equals(flag)) && value != null) {
                    ds.add(name, new Gson().toJsonTree(value));
                }
            }
            ds.addProperty("udversion", ds.get("udversion").getAsInt() + 1);
            store.saveRecord(DOMAIN_SET, ds, s.pid);
            MoaServer.log("domain set " + ds + " by pid " + s.pid);
            rsp.result = ds.get("udversion").getAsInt();
            rsp.udversion = rsp.result;
            rsp.set = toPbSet(ds);
        }
        return rsp;
    }

    /** The persons whose number is hidden, for administrators. */
    private PB_RstGetHidePersonRsp hidden(Session s) {
        PB_RstGetHidePersonRsp rsp = new PB_RstGetHidePersonRsp();
        synchronized (store) {
            Store.Person me = store.persons.get(s.pid);
            if (me == null || !me.admin) {
                rsp.result = ErrorCodes.ERR_NO_PERMISSION;
                return rsp;
            }
        }
        rsp.pids = hiddenPersons(store);
        rsp.result = 0;
        return rsp;
    }

    private List<PB_RstPermit> limitRecords() throws java.io.IOException {
        List<PB_RstPermit> list = new ArrayList<PB_RstPermit>();
        for (com.google.gson.JsonElement e : store.listRecords(LIMITS, null, null)) {
            list.add(wire.parseFrom(Base64.getDecoder().decode(e.getAsJsonObject().get("pb").getAsString()), PB_RstPermit.class));
        }
        return list;
    }

    /** Every number limit of the company, for administrators; version: how often they changed. */
    private PB_RstGetPermitsRsp limits(Session s) throws java.io.IOException {
        PB_RstGetPermitsRsp rsp = new PB_RstGetPermitsRsp();
        synchronized (store) {
            Store.Person me = store.persons.get(s.pid);
            if (me == null || !me.admin) {
                rsp.result = ErrorCodes.ERR_NO_PERMISSION;
                return rsp;
            }
            rsp.permits = limitRecords();
            rsp.version = limitVersion;
        }
        rsp.result = 0;
        return rsp;
    }

    private int limitVersion;

    /**
     * Optype 1 sets a limit (the one of the same person or department is replaced), 2 removes it;
     * administrators only, on persons and departments of the company.
     */
    private PB_RstSetPermitsRsp setLimits(Session s, PB_RstSetPermitsReq req) throws java.io.IOException {
        PB_RstSetPermitsRsp rsp = new PB_RstSetPermitsRsp();
        synchronized (store) {
            Store.Person me = store.persons.get(s.pid);
            if (me == null || !me.admin) {
                rsp.result = ErrorCodes.ERR_NO_PERMISSION;
                return rsp;
            }
            List<PB_RstPermit> in = req.permits == null ? Collections.<PB_RstPermit>emptyList() : req.permits;
            if (req.optype == null || (req.optype != 1 && req.optype != 2) || in.isEmpty()) {
                rsp.result = ErrorCodes.INVALID_PARAM;
                return rsp;
            }
            for (PB_RstPermit p : in) {
                boolean person = p.type != null && p.type == 2;
                if (person ? p.pid == null || !store.persons.containsKey(p.pid)
                        : p.gid == null || !store.groups.containsKey(p.gid)) {
                    rsp.result = person ? ErrorCodes.CONTACT_NOT_EXIST : ErrorCodes.DEPARTMENT_NOT_EXIST;
                    return rsp;
                }
            }
            rsp.permits = new ArrayList<PB_RstPermit>();
            for (PB_RstPermit p : in) {
                for (com.google.gson.JsonElement e : store.listRecords(LIMITS, "key", p.type + ":" + (p.type == 2 ? p.pid : p.gid))) {
                    store.deleteRecord(LIMITS, e.getAsJsonObject().get("id").getAsLong());
                }
                if (req.optype == 1) {
                    PB_RstPermit kept = new PB_RstPermit();
                    kept.id = store.newId();
                    kept.type = p.type;
                    kept.pid = p.type == 2 ? p.pid : null;
                    kept.gid = p.type == 2 ? null : p.gid;
                    kept.pids = p.pids == null ? new ArrayList<Long>() : p.pids;
                    kept.gids = p.gids == null ? new ArrayList<Long>() : p.gids;
                    kept.create_time = System.currentTimeMillis();
                    kept.moidfy_time = kept.create_time;
                    JsonObject record = new JsonObject();
                    record.addProperty("id", kept.id);
                    record.addProperty("key", p.type + ":" + (p.type == 2 ? p.pid : p.gid));
                    record.addProperty("pb", Base64.getEncoder().encodeToString(kept.toByteArray()));
                    store.saveRecord(LIMITS, record, s.pid);
                    rsp.permits.add(kept);
                }
            }
            rsp.version = ++limitVersion;
        }
        rsp.result = 0;
        return rsp;
    }

    /**
     * What the person may see of the limited numbers: the limited persons and departments whose
     * limit lets him (named, or through one of his groups).
     */
    private PB_RstGetUserPermitRsp userPermit(Session s, PB_RstGetUserPermitReq req) throws java.io.IOException {
        PB_RstGetUserPermitRsp rsp = new PB_RstGetUserPermitRsp();
        long pid = req.permit == null || req.permit.pid == null ? s.pid : req.permit.pid;
        synchronized (store) {
            Store.Person me = store.persons.get(s.pid);
            if (!store.persons.containsKey(pid)) {
                rsp.result = ErrorCodes.CONTACT_NOT_EXIST;
                return rsp;
            }
            if (pid != s.pid && (me == null || !me.admin)) {
                rsp.result = ErrorCodes.ERR_NO_PERMISSION;
                return rsp;
            }
            Set<Long> mine = new HashSet<Long>();
            for (Store.Group g : store.groupsOf(pid)) {
                mine.add(g.gid);
            }
            rsp.permit = new PB_RstUserPermit();
            rsp.permit.pid = pid;
            rsp.permit.pids = new ArrayList<Long>();
            rsp.permit.gids = new ArrayList<Long>();
            rsp.permit.verison = limitVersion;
            for (PB_RstPermit p : limitRecords()) {
                boolean sees = (p.pids != null && p.pids.contains(pid)) || (p.gids != null && !Collections.disjoint(p.gids, mine));
                if (sees && p.type == 2) {
                    rsp.permit.pids.add(p.pid);
                } else if (sees) {
                    rsp.permit.gids.add(p.gid);
                }
            }
        }
        rsp.result = 0;
        return rsp;
    }
}
