// Stand-in for the company server (not part of the app): the roster service's organization
// reads (server type 3) that the address book's organization screen and the chat screen make.
// Persons by id (RST_GET_PERSONS, each found or NOT_EXIST); one department's
// level (RST_GET_GROUP_MEMBER: its sub-departments and members, as a diff against the versions
// the client holds) and the company's persons page by page with their total (3/32, the code
// the app's ContactNet keeps as RST_GET_ALL_PERSON). Department 1 is the whole company: its
// sub-departments are the top departments of the Store, its members those in no department.
// 离职人员 (RST_GET_ALL_LEAVE): the persons set as left or deleted, page by page from start_id.
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_Department;
import com.garsadex.pocket.protobuf.PB_GetGmGroupRsp;
import com.garsadex.pocket.protobuf.PB_GetGmPersonRsp;
import com.garsadex.pocket.protobuf.PB_Group;
import com.garsadex.pocket.protobuf.PB_GroupType;
import com.garsadex.pocket.protobuf.PB_Person;
import com.garsadex.pocket.protobuf.PB_PersonStatus;
import com.garsadex.pocket.protobuf.PB_PhoneNumber;
import com.garsadex.pocket.protobuf.PB_RstGGMOpType;
import com.garsadex.pocket.protobuf.PB_RstGetAllPersonReq;
import com.garsadex.pocket.protobuf.PB_RstGetAllPersonRsp;
import com.garsadex.pocket.protobuf.PB_RstGetGroupMemberReq;
import com.garsadex.pocket.protobuf.PB_RstGetGroupMemberRsp;
import com.garsadex.pocket.protobuf.PB_RstGetPersonResult;
import com.garsadex.pocket.protobuf.PB_RstGetPersonsReq;
import com.garsadex.pocket.protobuf.PB_RstGetPersonsRsp;
import com.garsadex.pocket.protobuf.PB_RstOpType;
import com.garsadex.pocket.protobuf.PB_Sex;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The organization handlers. */
final class AddressBookHandlers {

    /** The whole company, as the app's organization screen asks for it. */
    static final long COMPANY_GID = 1;
    /** The app's ContactNet.RST_GET_ALL_PERSON (3/32), which ProtocolCodes lacks. */
    static final int RST_GET_ALL_PERSON = 0x03000020;

    private final Store store;
    private final Wire wire = new Wire();

    private AddressBookHandlers(Store store) {
        this.store = store;
    }

    static void register(MoaServer server) {
        final AddressBookHandlers h = new AddressBookHandlers(server.store);
        server.on(ProtocolCodes.RST_GET_GROUP_MEMBER, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.groupMembers(h.wire.parseFrom(body, PB_RstGetGroupMemberReq.class));
            }
        });
        server.on(ProtocolCodes.RST_GET_PERSONS, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.persons(h.wire.parseFrom(body, PB_RstGetPersonsReq.class));
            }
        });
        server.on(RST_GET_ALL_PERSON, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.allPersons(h.wire.parseFrom(body, PB_RstGetAllPersonReq.class));
            }
        });
        server.on(ProtocolCodes.RST_GET_ALL_LEAVE, (s, body) -> h.leavers(
                h.wire.parseFrom(body, com.garsadex.pocket.protobuf.PB_RstGetAllLeaveReq.class)));
    }

    private static boolean isDepartment(Store.Group g) {
        return PB_GroupType.GT_ORGAN.name().equals(g.type);
    }

    /** One level: sub-departments and members of gid, each created, updated, unchanged or deleted. */
    private PB_RstGetGroupMemberRsp groupMembers(PB_RstGetGroupMemberReq req) {
        PB_RstGetGroupMemberRsp rsp = new PB_RstGetGroupMemberRsp();
        long gid = req.gid == null ? 0 : req.gid;
        List<Store.Group> children = new ArrayList<Store.Group>();
        List<Store.Person> members = new ArrayList<Store.Person>();
        synchronized (store) {
            Store.Group group = store.groups.get(gid);
            if (gid != COMPANY_GID && (group == null || !isDepartment(group))) {
                rsp.result = ErrorCodes.DEPARTMENT_NOT_EXIST;
                return rsp;
            }
            for (Store.Group g : store.groups.values()) {
                if (isDepartment(g) && g.parent == (gid == COMPANY_GID ? 0 : gid)) {
                    children.add(g);
                }
            }
            if (gid == COMPANY_GID) {
                for (Store.Person p : store.persons.values()) {
                    if (departmentsOf(p).isEmpty() && !p.desk && !PB_PersonStatus.LEAVE.name().equals(p.status)) {
                        members.add(p);
                    }
                }
            } else {
                for (Long pid : group.pids) {
                    Store.Person p = store.persons.get(pid);
                    if (p != null) {
                        members.add(p);
                    }
                }
            }
        }
        PB_RstGGMOpType op = req.op == null ? PB_RstGGMOpType.GGM_ALL : req.op;
        rsp.result = 0;
        rsp.gmprsps = new ArrayList<PB_GetGmPersonRsp>();
        rsp.gmgrsps = new ArrayList<PB_GetGmGroupRsp>();
        if (op != PB_RstGGMOpType.GGM_GROUP) {
            Map<Long, Integer> known = versions(req.persons);
            for (Store.Person p : members) {
                PB_GetGmPersonRsp r = new PB_GetGmPersonRsp();
                r.pid = p.pid;
                r.op = diff(known.remove(p.pid), store.company.version);
                r.person = r.op == PB_RstOpType.ROT_NOCHANGE ? null : toPerson(p);
                rsp.gmprsps.add(r);
            }
            for (Long gone : known.keySet()) {
                PB_GetGmPersonRsp r = new PB_GetGmPersonRsp();
                r.pid = gone;
                r.op = PB_RstOpType.ROT_DELETE;
                rsp.gmprsps.add(r);
            }
        }
        if (op != PB_RstGGMOpType.GGM_PERSON) {
            Map<Long, Integer> known = new HashMap<Long, Integer>();
            if (req.groups != null) {
                for (PB_Group g : req.groups) {
                    if (g.gid != null) {
                        known.put(g.gid, g.udversion == null ? -1 : g.udversion);
                    }
                }
            }
            for (Store.Group g : children) {
                PB_GetGmGroupRsp r = new PB_GetGmGroupRsp();
                r.gid = g.gid;
                r.op = diff(known.remove(g.gid), g.version);
                r.group = r.op == PB_RstOpType.ROT_NOCHANGE ? null : toGroup(g);
                rsp.gmgrsps.add(r);
            }
            for (Long gone : known.keySet()) {
                PB_GetGmGroupRsp r = new PB_GetGmGroupRsp();
                r.gid = gone;
                r.op = PB_RstOpType.ROT_DELETE;
                rsp.gmgrsps.add(r);
            }
        }
        return rsp;
    }

    /** The asked persons, each with its own result. */
    private PB_RstGetPersonsRsp persons(PB_RstGetPersonsReq req) {
        PB_RstGetPersonsRsp rsp = new PB_RstGetPersonsRsp();
        rsp.results = new ArrayList<PB_RstGetPersonResult>();
        if (req.persons != null) {
            for (PB_Person asked : req.persons) {
                PB_RstGetPersonResult r = new PB_RstGetPersonResult();
                r.pid = asked.pid;
                Store.Person p = asked.pid == null ? null : store.persons.get(asked.pid);
                if (p == null) {
                    r.result = ErrorCodes.USER_NOT_EXIST;
                } else {
                    r.result = 0;
                    synchronized (store) {
                        r.person = toPerson(p);
                    }
                }
                rsp.results.add(r);
            }
        }
        rsp.result = 0;
        return rsp;
    }

    /** The company's persons from start_pid, count per page (default all), with the total. */
    private PB_RstGetAllPersonRsp allPersons(PB_RstGetAllPersonReq req) {
        PB_RstGetAllPersonRsp rsp = new PB_RstGetAllPersonRsp();
        long start = req.start_pid == null ? 0 : req.start_pid;
        int count = req.count == null || req.count <= 0 ? Integer.MAX_VALUE : req.count;
        List<PB_Person> page = new ArrayList<PB_Person>();
        long total = 0;
        synchronized (store) {
            for (Store.Person p : store.persons.values()) {
                if (p.desk || (req.ptype != null && (p.admin ? 2 : 0) != req.ptype.ordinal())) {
                    continue;
                }
                total++;
                if (p.pid < start || rsp.next_pid != null) {
                    continue;
                }
                if (page.size() == count) {
                    rsp.next_pid = p.pid;
                } else {
                    page.add(toPerson(p));
                }
            }
        }
        rsp.result = 0;
        rsp.persons = page;
        rsp.total = total;
        return rsp;
    }

    /** The persons who left (status LEAVE) from start_id, count per page (default all), with their total. */
    private com.garsadex.pocket.protobuf.PB_RstGetAllLeaveRsp leavers(com.garsadex.pocket.protobuf.PB_RstGetAllLeaveReq req) {
        com.garsadex.pocket.protobuf.PB_RstGetAllLeaveRsp rsp = new com.garsadex.pocket.protobuf.PB_RstGetAllLeaveRsp();
        long start = req.start_id == null ? 0 : req.start_id;
        int count = req.count == null || req.count <= 0 ? Integer.MAX_VALUE : req.count;
        rsp.persons = new ArrayList<PB_Person>();
        long total = 0;
        synchronized (store) {
            for (Store.Person p : store.persons.values()) {
                if (p.desk || !PB_PersonStatus.LEAVE.name().equals(p.status)) {
                    continue;
                }
                total++;
                if (p.pid <= start || rsp.next_id != null) {
                    continue;
                }
                if (rsp.persons.size() == count) {
                    rsp.next_id = rsp.persons.get(count - 1).pid;
                } else {
                    rsp.persons.add(toPerson(p));
                }
            }
        }
        rsp.result = 0;
        rsp.total = total;
        return rsp;
    }

    private static Map<Long, Integer> versions(List<PB_Person> persons) {
        Map<Long, Integer> known = new HashMap<Long, Integer>();
        if (persons != null) {
            for (PB_Person p : persons) {
                if (p.pid != null) {
                    known.put(p.pid, p.udversion == null ? -1 : p.udversion);
                }
            }
        }
        return known;
    }

    private static PB_RstOpType diff(Integer clientVersion, int version) {
        if (clientVersion == null) {
            return PB_RstOpType.ROT_CREATE;
        }
        return clientVersion == version ? PB_RstOpType.ROT_NOCHANGE : PB_RstOpType.ROT_UPDATE;
    }

    private List<Store.Group> departmentsOf(Store.Person p) {
        List<Store.Group> list = new ArrayList<Store.Group>();
        for (Store.Group g : store.groupsOf(p.pid)) {
            if (isDepartment(g)) {
                list.add(g);
            }
        }
        return list;
    }

    private PB_Group toGroup(Store.Group g) {
        PB_Group pb = new PB_Group();
        pb.gid = g.gid;
        pb.gtype = PB_GroupType.valueOf(g.type);
        pb.name = g.name;
        pb.owner_pid = g.owner;
        pb.department_gid = g.parent == 0 ? COMPANY_GID : g.parent;
        pb.person_cnt = (long) g.pids.size();
        List<Long> subs = new ArrayList<Long>();
        for (Store.Group c : store.groups.values()) {
            if (c.parent == g.gid) {
                subs.add(c.gid);
            }
        }
        pb.group_cnt = (long) subs.size();
        pb.gids = subs;
        pb.pids = new ArrayList<Long>(g.pids);
        pb.udversion = g.version;
        return pb;
    }

    private PB_Person toPerson(Store.Person p) {
        PB_Person pb = new PB_Person();
        pb.pid = p.pid;
        pb.ptype = p.admin ? 2 : 0;
        pb.name = p.name;
        pb.login_account = p.account;
        pb.sex = p.sex == null ? null : PB_Sex.valueOf(p.sex);
        pb.position = p.position;
        pb.employee_id = p.employee_id;
        if (p.phone != null) {
            PB_PhoneNumber phone = new PB_PhoneNumber();
            phone.type = PB_PhoneNumber.PhoneType.MOBILE;
            phone.number = p.phone;
            pb.phones = new ArrayList<PB_PhoneNumber>();
            pb.phones.add(phone);
            if (p.tel != null) {
                PB_PhoneNumber tel = new PB_PhoneNumber();
                tel.type = PB_PhoneNumber.PhoneType.WORK;
                tel.number = p.tel;
                pb.phones.add(tel);
            }
        }
        pb.status = p.status == null ? PB_PersonStatus.ONWORK : PB_PersonStatus.valueOf(p.status);
        pb.leave_time = pb.status == PB_PersonStatus.LEAVE ? p.leave_time : null;
        pb.departments = new ArrayList<PB_Department>();
        for (Store.Group g : departmentsOf(p)) {
            PB_Department d = new PB_Department();
            d.gid = g.gid;
            d.name = g.name;
            pb.departments.add(d);
        }
        pb.udversion = store.company.version;
        pb._extends = RosterAdminHandlers.extendsOf(p);
        return pb;
    }
}
