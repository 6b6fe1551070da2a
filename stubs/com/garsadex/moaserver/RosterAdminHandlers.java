// Stand-in for the company server (not part of the app): the roster service's administration
// (server type 3). Changing persons' data (RST_MODIFY_PERSONS): each person may change his own
// basic data, only the company's administrators those of others, their departments and their
// work status. The fields the request's control flags and the Store keeps are changed: name, sex,
// position, job number, whether his number is hidden (administrators only), his 更多隐私数据
// (_extends: the whole list sent replaces the kept one; every answer giving him carries it), departments (the
// person moves to exactly the listed departments; none listed: unchanged) and status; set as left (LEAVE), the person leaves all departments, and the
// groups he owns pass to the first handover person. Whether a person must hand over before
// leaving (RST_CHECK_TRANSFER): when he owns a group. Every change raises the versions the
// address book's sync compares. Adding colleagues (admins only): the accounts' check
// (RST_CHK_ACCOUNTS: NONE_DOMAIN for an account no one has, RAS_INVITE_SENDED for one of those
// invited, SAME_AUTH_DOMAIN for one of this company, SAME_NO_AUTH_DOMAIN for one added but not
// yet activated) and the new persons
// (RST_CREATE_PERSONS), kept with the company's first password from the data file
// (company.initial_password) so that they can log in; each is INIT (not activated) until his
// first login (Handlers.auth). Deleting persons (RST_DELETE_PERSONS, admins only, not oneself):
// each is kept as left (离职人员, AddressBookHandlers' RST_GET_ALL_LEAVE), leaves every group, and
// the groups he owns pass to the administrator. 转让管理员 (RST_CHANGE_ADMIN): the administrator
// gives his role to a colleague at work. An activation notice (RST_SEND_NOTIFY) to a colleague who
// has not left, with a number, is kept and counted (logged; no SMS is sent), as is an invitation
// (RST_SEND_INVITE) to an account from the phone's contacts. Deleting departments
// (RST_DELETE_GROUPS, DOT_MOVE: admins; teams: their owner too): their members and sub-departments
// move to the parent. 成员排序 (RST_RESORT_MEMBERS, admins): a department's members and
// sub-departments in the order sent.
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_Department;
import com.garsadex.pocket.protobuf.PB_GroupType;
import com.garsadex.pocket.protobuf.PB_Person;
import com.garsadex.pocket.protobuf.PB_PersonContral;
import com.garsadex.pocket.protobuf.PB_PersonExtendData;
import com.garsadex.pocket.protobuf.PB_RstSendInviteReq;
import com.garsadex.pocket.protobuf.PB_RstSendInviteResult;
import com.garsadex.pocket.protobuf.PB_RstSendInviteRsp;
import com.garsadex.pocket.protobuf.PB_PersonStatus;
import com.garsadex.pocket.protobuf.PB_PhoneNumber;
import com.garsadex.pocket.protobuf.PB_RstAccountStatus;
import com.garsadex.pocket.protobuf.PB_RstChkAccountResult;
import com.garsadex.pocket.protobuf.PB_RstChkAccountsReq;
import com.garsadex.pocket.protobuf.PB_RstChkAccountsRsp;
import com.garsadex.pocket.protobuf.PB_RstCreatePersonResult;
import com.garsadex.pocket.protobuf.PB_RstCreatePersonsReq;
import com.garsadex.pocket.protobuf.PB_RstCreatePersonsRsp;
import com.garsadex.pocket.protobuf.PB_RstCheckTransferReq;
import com.garsadex.pocket.protobuf.PB_RstCheckTransferRsp;
import com.garsadex.pocket.protobuf.PB_RstModifyPersonResult;
import com.garsadex.pocket.protobuf.PB_RstModifyPersonsReq;
import com.garsadex.pocket.protobuf.PB_RstModifyPersonsRsp;
import com.garsadex.pocket.protobuf.PB_RstChangeAdminReq;
import com.garsadex.pocket.protobuf.PB_RstChangeAdminRsp;
import com.garsadex.pocket.protobuf.PB_RstDeleteGroupResult;
import com.garsadex.pocket.protobuf.PB_RstDeleteGroupsReq;
import com.garsadex.pocket.protobuf.PB_RstDeleteGroupsRsp;
import com.garsadex.pocket.protobuf.PB_RstDeleteOrganType;
import com.garsadex.pocket.protobuf.PB_RstDeletePersonResult;
import com.garsadex.pocket.protobuf.PB_RstDeletePersonsReq;
import com.garsadex.pocket.protobuf.PB_RstDeletePersonsRsp;
import com.garsadex.pocket.protobuf.PB_RstResortMembersReq;
import com.garsadex.pocket.protobuf.PB_RstResortMembersRsp;
import com.garsadex.pocket.protobuf.PB_RstSendNotifyReq;
import com.garsadex.pocket.protobuf.PB_RstSendNotifyRsp;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The administration of the company's persons. */
public final class RosterAdminHandlers {

    private final Store store;
    private final Wire wire = new Wire();

    private RosterAdminHandlers(Store store) {
        this.store = store;
    }

    static void register(MoaServer server) {
        final RosterAdminHandlers h = new RosterAdminHandlers(server.store);
        server.on(ProtocolCodes.RST_MODIFY_PERSONS, (s, body) -> h.modify(s, h.wire.parseFrom(body, PB_RstModifyPersonsReq.class)));
        server.on(ProtocolCodes.RST_CHECK_TRANSFER, (s, body) -> h.checkTransfer(s, h.wire.parseFrom(body, PB_RstCheckTransferReq.class)));
        server.on(ProtocolCodes.RST_CHK_ACCOUNTS, (s, body) -> h.checkAccounts(s, h.wire.parseFrom(body, PB_RstChkAccountsReq.class)));
        server.on(ProtocolCodes.RST_CREATE_PERSONS, (s, body) -> h.create(s, h.wire.parseFrom(body, PB_RstCreatePersonsReq.class)));
        server.on(ProtocolCodes.RST_DELETE_PERSONS, (s, body) -> h.delete(s, h.wire.parseFrom(body, PB_RstDeletePersonsReq.class)));
        server.on(ProtocolCodes.RST_CHANGE_ADMIN, (s, body) -> h.changeAdmin(s, h.wire.parseFrom(body, PB_RstChangeAdminReq.class)));
        server.on(ProtocolCodes.RST_SEND_NOTIFY, (s, body) -> h.sendNotify(s, h.wire.parseFrom(body, PB_RstSendNotifyReq.class)));
        server.on(RST_SEND_INVITE, (s, body) -> h.sendInvite(s, h.wire.parseFrom(body, PB_RstSendInviteReq.class)));
        server.on(ProtocolCodes.RST_DELETE_GROUPS, (s, body) -> h.deleteGroups(s, h.wire.parseFrom(body, PB_RstDeleteGroupsReq.class)));
        server.on(ProtocolCodes.RST_RESORT_MEMBERS, (s, body) -> h.resort(s, h.wire.parseFrom(body, PB_RstResortMembersReq.class)));
    }

    /** The person's status ("ONWORK", "LEAVE", ...), his job number, his departments' ids and his position (for tests). */
    public static List<Object> person(MoaServer server, long pid) {
        Store store = server.store;
        synchronized (store) {
            Store.Person p = store.persons.get(pid);
            if (p == null) {
                return null;
            }
            List<Long> gids = new ArrayList<Long>();
            for (Store.Group g : store.groupsOf(pid)) {
                if (isDepartment(g)) {
                    gids.add(g.gid);
                }
            }
            return java.util.Arrays.<Object>asList(p.status == null ? "ONWORK" : p.status, p.employee_id, gids, p.position);
        }
    }

    /** The pid of the person with this account or mobile, 0 for none (for tests). */
    public static long pid(MoaServer server, String account) {
        Store.Person p = server.store.byAccount(account);
        return p == null ? 0 : p.pid;
    }

    /** The group's owner (for tests). */
    public static long owner(MoaServer server, long gid) {
        synchronized (server.store) {
            return server.store.groups.get(gid).owner;
        }
    }

    private static boolean isDepartment(Store.Group g) {
        return PB_GroupType.GT_ORGAN.name().equals(g.type);
    }

    private static boolean on(Boolean flag) {
        return flag != null && flag;
    }

    private boolean owns(long pid) {
        for (Store.Group g : store.groups.values()) {
            if (g.owner == pid) {
                return true;
            }
        }
        return false;
    }

    private PB_RstCheckTransferRsp checkTransfer(Session s, PB_RstCheckTransferReq req) {
        PB_RstCheckTransferRsp rsp = new PB_RstCheckTransferRsp();
        synchronized (store) {
            Store.Person me = store.persons.get(s.pid);
            if (me == null || !me.admin) {
                rsp.result = ErrorCodes.ORG_NO_PERMISSION;
            } else if (req.pid == null || !store.persons.containsKey(req.pid)) {
                rsp.result = ErrorCodes.USER_NOT_EXIST;
            } else {
                rsp.result = 0;
                rsp.need_transfer = owns(req.pid) ? 1 : 0;
            }
        }
        return rsp;
    }

    private PB_RstChkAccountsRsp checkAccounts(Session s, PB_RstChkAccountsReq req) {
        PB_RstChkAccountsRsp rsp = new PB_RstChkAccountsRsp();
        synchronized (store) {
            Store.Person me = store.persons.get(s.pid);
            if (me == null || !me.admin) {
                rsp.result = ErrorCodes.ORG_NO_PERMISSION;
                return rsp;
            }
            rsp.detail_result = new ArrayList<PB_RstChkAccountResult>();
            for (String account : req.accounts == null ? Collections.<String>emptyList() : req.accounts) {
                PB_RstChkAccountResult r = new PB_RstChkAccountResult();
                r.account = account;
                r.status = account == null || account.trim().isEmpty() ? PB_RstAccountStatus.RAS_ACCOUNT_INVALID
                        : store.byAccount(account.trim()) != null ? (PB_PersonStatus.INIT.name().equals(store.byAccount(account.trim()).status)
                                ? PB_RstAccountStatus.SAME_NO_AUTH_DOMAIN : PB_RstAccountStatus.SAME_AUTH_DOMAIN)
                        : store.listRecords(INVITES, "account", account.trim()).size() > 0 ? PB_RstAccountStatus.RAS_INVITE_SENDED
                        : PB_RstAccountStatus.NONE_DOMAIN;
                rsp.detail_result.add(r);
            }
        }
        rsp.result = 0;
        return rsp;
    }

    /** Each new person with a name and an account (his login account or first phone) no one has. */
    private PB_RstCreatePersonsRsp create(Session s, PB_RstCreatePersonsReq req) {
        PB_RstCreatePersonsRsp rsp = new PB_RstCreatePersonsRsp();
        synchronized (store) {
            Store.Person me = store.persons.get(s.pid);
            if (me == null || !me.admin) {
                rsp.result = ErrorCodes.ORG_NO_PERMISSION;
                return rsp;
            }
            rsp.results = new ArrayList<PB_RstCreatePersonResult>();
            for (PB_Person in : req.persons == null ? Collections.<PB_Person>emptyList() : req.persons) {
                PB_RstCreatePersonResult r = new PB_RstCreatePersonResult();
                String account = in.login_account != null ? in.login_account
                        : in.phones == null || in.phones.isEmpty() ? null : in.phones.get(0).number;
                if (in.name == null || in.name.trim().isEmpty() || account == null || account.trim().isEmpty()) {
                    r.result = ErrorCodes.INVALID_PARAM;
                } else if (store.byAccount(account.trim()) != null) {
                    r.result = ErrorCodes.REG_ACCOUNT_IN_DOMAIN;
                } else {
                    Store.Person p = new Store.Person();
                    p.pid = Collections.max(store.persons.keySet()) + 1;
                    p.account = account.trim();
                    p.phone = p.account;
                    for (PB_PhoneNumber phone : in.phones == null ? Collections.<PB_PhoneNumber>emptyList() : in.phones) {
                        if (phone.number != null && !phone.number.equals(p.phone)) {
                            p.phone = phone.number;
                        }
                    }
                    p.name = in.name.trim();
                    p.position = in.position;
                    p.sex = in.sex == null ? null : in.sex.name();
                    p.digest = Store.passwordDigest(store.company.initial_password);
                    p.status = PB_PersonStatus.INIT.name(); // not activated until his first login
                    store.persons.put(p.pid, p);
                    store.company.version++;
                    MoaServer.log("person " + p.pid + " (" + p.name + ", " + p.account + ") added by pid " + s.pid);
                    r.result = 0;
                    r.pid = p.pid;
                }
                rsp.results.add(r);
            }
        }
        rsp.result = 0;
        return rsp;
    }

    /** Admins delete persons other than themselves; each is answered on its own. */
    private PB_RstDeletePersonsRsp delete(Session s, PB_RstDeletePersonsReq req) {
        PB_RstDeletePersonsRsp rsp = new PB_RstDeletePersonsRsp();
        synchronized (store) {
            Store.Person me = store.persons.get(s.pid);
            if (me == null || !me.admin) {
                rsp.result = ErrorCodes.ORG_NO_PERMISSION;
                return rsp;
            }
            rsp.results = new ArrayList<PB_RstDeletePersonResult>();
            for (Long pid : req.pids == null ? Collections.<Long>emptyList() : req.pids) {
                Store.Person p = pid == null ? null : store.persons.get(pid);
                PB_RstDeletePersonResult r = new PB_RstDeletePersonResult();
                r.pid = pid;
                if (p == null || p.desk || PB_PersonStatus.LEAVE.name().equals(p.status)) {
                    r.result = ErrorCodes.USER_NOT_EXIST;
                } else if (p == me) {
                    r.result = ErrorCodes.INVALID_PARAM;
                } else {
                    p.status = PB_PersonStatus.LEAVE.name();
                    p.leave_time = System.currentTimeMillis();
                    p.admin = false;
                    for (Store.Group g : store.groups.values()) {
                        if (g.pids.remove(p.pid) | g.owner == p.pid) {
                            g.owner = g.owner == p.pid ? me.pid : g.owner;
                            g.version++;
                        }
                    }
                    store.dropTickets(p.pid);
                    MoaServer.log("person " + p.pid + " (" + p.name + ") deleted by pid " + s.pid);
                    r.result = 0;
                }
                rsp.results.add(r);
            }
            store.company.version++;
            // one person asked for (the detail's 删除): his result is the answer's
            rsp.result = rsp.results.size() == 1 ? rsp.results.get(0).result : 0;
        }
        return rsp;
    }

    /** The administrator hands his role to a colleague at work. */
    private PB_RstChangeAdminRsp changeAdmin(Session s, PB_RstChangeAdminReq req) {
        PB_RstChangeAdminRsp rsp = new PB_RstChangeAdminRsp();
        synchronized (store) {
            Store.Person me = store.persons.get(s.pid);
            Store.Person next = req.newadmin == null ? null : store.persons.get(req.newadmin);
            if (me == null || !me.admin || req.oldadmin != null && req.oldadmin != me.pid) {
                rsp.result = ErrorCodes.ORG_NO_PERMISSION;
            } else if (next == null || next.desk || PB_PersonStatus.LEAVE.name().equals(next.status)) {
                rsp.result = ErrorCodes.USER_NOT_EXIST;
            } else if (next == me) {
                rsp.result = ErrorCodes.INVALID_PARAM;
            } else {
                me.admin = false;
                next.admin = true;
                store.company.version++;
                for (Store.Group g : store.groups.values()) {
                    if (g.pids.contains(me.pid) || g.pids.contains(next.pid)) {
                        g.version++;
                    }
                }
                MoaServer.log("administrator " + me.pid + " handed his role to " + next.pid);
                rsp.result = 0;
            }
        }
        return rsp;
    }

    /** An activation notice to a colleague who has not left, with a number (admins), counted per person. */
    private PB_RstSendNotifyRsp sendNotify(Session s, PB_RstSendNotifyReq req) {
        PB_RstSendNotifyRsp rsp = new PB_RstSendNotifyRsp();
        synchronized (store) {
            Store.Person me = store.persons.get(s.pid);
            Store.Person p = req.pid == null ? null : store.persons.get(req.pid);
            if (me == null || !me.admin) {
                rsp.result = ErrorCodes.ORG_NO_PERMISSION;
            } else if (p == null || p.desk || PB_PersonStatus.LEAVE.name().equals(p.status)) {
                rsp.result = ErrorCodes.USER_NOT_EXIST;
            } else if (p.phone == null) {
                rsp.result = ErrorCodes.ACTIVATE_USER_NOT_EXIST;
            } else {
                com.google.gson.JsonObject sent = store.record(NOTIFIES, p.pid);
                if (sent == null) {
                    sent = new com.google.gson.JsonObject();
                    sent.addProperty("id", p.pid);
                    sent.addProperty("count", 0);
                }
                sent.addProperty("count", sent.get("count").getAsInt() + 1);
                store.saveRecord(NOTIFIES, sent, s.pid);
                MoaServer.log("activation notice " + sent.get("count") + " to " + p.name + " (" + p.phone + ")");
                rsp.result = 0;
            }
        }
        return rsp;
    }

    static final String NOTIFIES = "activation_notice"; // per person (id = pid): "count", the notices sent

    /** ContactNet's own code for inviting accounts from the phone's contacts (3/35). */
    static final int RST_SEND_INVITE = 0x03000023;
    static final String INVITES = "invitation"; // per account: "account", "count", the invitations sent

    /** Invitations (administrators only) to the accounts, each kept and counted (logged; no SMS is sent). */
    private PB_RstSendInviteRsp sendInvite(Session s, PB_RstSendInviteReq req) {
        PB_RstSendInviteRsp rsp = new PB_RstSendInviteRsp();
        rsp.detail_result = new ArrayList<PB_RstSendInviteResult>();
        synchronized (store) {
            Store.Person me = store.persons.get(s.pid);
            if (me == null || !me.admin) {
                rsp.result = ErrorCodes.ORG_NO_PERMISSION;
                return rsp;
            }
            for (String account : req.accounts == null ? new ArrayList<String>() : req.accounts) {
                PB_RstSendInviteResult r = new PB_RstSendInviteResult();
                r.account = account;
                String number = account == null ? "" : account.trim();
                if (number.isEmpty()) {
                    r.result = ErrorCodes.INVALID_PARAM;
                } else {
                    com.google.gson.JsonObject sent = null;
                    for (com.google.gson.JsonElement e : store.listRecords(INVITES, "account", number)) {
                        sent = e.getAsJsonObject();
                    }
                    if (sent == null) {
                        sent = new com.google.gson.JsonObject();
                        sent.addProperty("account", number);
                        sent.addProperty("count", 0);
                    }
                    sent.addProperty("count", sent.get("count").getAsInt() + 1);
                    store.saveRecord(INVITES, sent, s.pid);
                    MoaServer.log("invitation " + sent.get("count") + " to " + number + " from " + me.name);
                    r.result = 0;
                }
                rsp.detail_result.add(r);
            }
            rsp.result = 0;
        }
        return rsp;
    }

    /**
     * Deletes departments (admins) and teams (their owner or admins), moving (DOT_MOVE) their
     * members and sub-groups to the parent; each group is answered on its own.
     */
    private PB_RstDeleteGroupsRsp deleteGroups(Session s, PB_RstDeleteGroupsReq req) {
        PB_RstDeleteGroupsRsp rsp = new PB_RstDeleteGroupsRsp();
        if (req.op != null && req.op != PB_RstDeleteOrganType.DOT_MOVE) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        synchronized (store) {
            Store.Person me = store.persons.get(s.pid);
            rsp.results = new ArrayList<PB_RstDeleteGroupResult>();
            for (Long gid : req.gids == null ? Collections.<Long>emptyList() : req.gids) {
                Store.Group g = gid == null ? null : store.groups.get(gid);
                PB_RstDeleteGroupResult r = new PB_RstDeleteGroupResult();
                r.gid = gid;
                if (g == null) {
                    r.result = ErrorCodes.GROUP_NOT_EXIST;
                } else if (me == null || !me.admin && (isDepartment(g) || g.owner != me.pid)) {
                    r.result = ErrorCodes.ORG_NO_PERMISSION;
                } else if (isDepartment(g) && g.parent == 0) {
                    r.result = ErrorCodes.INVALID_PARAM; // the company's top department stays
                } else {
                    store.groups.remove(g.gid);
                    Store.Group parent = store.groups.get(g.parent);
                    for (Store.Group c : store.groups.values()) {
                        if (c.parent == g.gid) {
                            c.parent = g.parent;
                            c.version++;
                        }
                    }
                    if (isDepartment(g) && parent != null) {
                        for (Long pid : g.pids) {
                            if (departmentIds(store.persons.get(pid)).isEmpty()) {
                                parent.pids.add(pid);
                            }
                        }
                    }
                    if (parent != null) {
                        parent.version++;
                    }
                    store.company.version++;
                    MoaServer.log("group " + g.gid + " (" + g.name + ") deleted by pid " + s.pid);
                    r.result = 0;
                }
                rsp.results.add(r);
            }
        }
        rsp.result = 0;
        return rsp;
    }

    /** A department's members and sub-departments in the order sent (admins); others keep their place after them. */
    private PB_RstResortMembersRsp resort(Session s, PB_RstResortMembersReq req) {
        PB_RstResortMembersRsp rsp = new PB_RstResortMembersRsp();
        synchronized (store) {
            Store.Person me = store.persons.get(s.pid);
            Store.Group g = req.gid == null ? null : store.groups.get(req.gid);
            if (me == null || !me.admin) {
                rsp.result = ErrorCodes.ORG_NO_PERMISSION;
                return rsp;
            } else if (g == null || !isDepartment(g)) {
                rsp.result = ErrorCodes.DEPARTMENT_NOT_EXIST;
                return rsp;
            }
            List<Long> order = new ArrayList<Long>();
            for (Long pid : req.pids == null ? Collections.<Long>emptyList() : req.pids) {
                if (g.pids.contains(pid) && !order.contains(pid)) {
                    order.add(pid);
                }
            }
            for (Long pid : g.pids) {
                if (!order.contains(pid)) {
                    order.add(pid);
                }
            }
            g.pids.clear();
            g.pids.addAll(order);
            for (Long gid : req.gids == null ? Collections.<Long>emptyList() : req.gids) {
                Store.Group c = store.groups.get(gid);
                if (c != null && c.parent == g.gid) {
                    store.groups.remove(gid); // put again: siblings follow in the order sent
                    store.groups.put(gid, c);
                    c.version++;
                }
            }
            g.version++;
            MoaServer.log("department " + g.gid + " sorted by pid " + s.pid + ": " + g.pids);
        }
        rsp.result = 0;
        return rsp;
    }

    /** Checks every person first and changes nothing when one fails; else changes all of them. */
    private PB_RstModifyPersonsRsp modify(Session s, PB_RstModifyPersonsReq req) {
        PB_RstModifyPersonsRsp rsp = new PB_RstModifyPersonsRsp();
        PB_PersonContral pc = req.pc == null ? new PB_PersonContral() : req.pc;
        List<PB_Person> persons = req.persons == null ? Collections.<PB_Person>emptyList() : req.persons;
        synchronized (store) {
            Store.Person me = store.persons.get(s.pid);
            Store.Person handover = req.transfers == null || req.transfers.isEmpty() ? null
                    : store.persons.get(req.transfers.get(0));
            for (PB_Person in : persons) {
                Store.Person p = in.pid == null ? null : store.persons.get(in.pid);
                boolean leaving = on(pc.status) && in.status == PB_PersonStatus.LEAVE;
                // a person sending his own departments unchanged (with his position) moves nowhere
                boolean moving = on(pc.departments) && in.departments != null && !in.departments.isEmpty()
                        && (p == null || !departmentIds(in.departments).equals(departmentIds(p)));
                if (me == null || p != me && !me.admin || (on(pc.status) || moving) && !me.admin) {
                    rsp.result = ErrorCodes.ORG_NO_PERMISSION;
                } else if (p == null) {
                    rsp.result = ErrorCodes.USER_NOT_EXIST;
                } else if (on(pc.status) && (in.status == null || p == me)) {
                    rsp.result = ErrorCodes.INVALID_PARAM;
                } else if (leaving && owns(p.pid) && (handover == null || handover == p
                        || PB_PersonStatus.LEAVE.name().equals(handover.status))) {
                    rsp.result = ErrorCodes.TRANSFER_HANDOVER_USER_NOT_EXIST;
                } else if (moving && !departmentsExist(in.departments)) {
                    rsp.result = ErrorCodes.DEPARTMENT_NOT_EXIST;
                } else if (on(pc.name) && (in.name == null || in.name.trim().isEmpty())) {
                    rsp.result = ErrorCodes.INVALID_PARAM;
                } else if (on(pc.hide_account) && !me.admin) {
                    rsp.result = ErrorCodes.ORG_NO_PERMISSION;
                } else {
                    continue;
                }
                return rsp;
            }
            store.company.version++;
            rsp.results = new ArrayList<PB_RstModifyPersonResult>();
            for (PB_Person in : persons) {
                Store.Person p = store.persons.get(in.pid);
                change(p, in, pc, handover);
                for (Store.Group g : store.groupsOf(p.pid)) {
                    g.version++; // his groups' members are asked for again at the next sync
                }
                MoaServer.log("person " + p.pid + " changed by pid " + s.pid + ": status " + p.status
                        + ", job number " + p.employee_id + ", position " + p.position);
                PB_RstModifyPersonResult r = new PB_RstModifyPersonResult();
                r.result = 0;
                r.udversion = store.company.version;
                PB_Person out = new PB_Person();
                out.pid = p.pid;
                r.person = out;
                rsp.results.add(r);
            }
        }
        rsp.result = 0;
        return rsp;
    }

    private static java.util.Set<Long> departmentIds(List<PB_Department> departments) {
        java.util.Set<Long> ids = new java.util.HashSet<Long>();
        for (PB_Department d : departments) {
            ids.add(d.gid);
        }
        return ids;
    }

    private java.util.Set<Long> departmentIds(Store.Person p) {
        java.util.Set<Long> ids = new java.util.HashSet<Long>();
        for (Store.Group g : store.groupsOf(p.pid)) {
            if (isDepartment(g)) {
                ids.add(g.gid);
            }
        }
        return ids;
    }

    private boolean departmentsExist(List<PB_Department> departments) {
        if (departments != null) {
            for (PB_Department d : departments) {
                Store.Group g = d.gid == null ? null : store.groups.get(d.gid);
                if (g == null || !isDepartment(g)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** A person's 更多隐私数据 as RST_MODIFY_PERSONS kept it, for every answer giving the person. */
    static List<PB_PersonExtendData> extendsOf(Store.Person p) {
        List<PB_PersonExtendData> list = new ArrayList<PB_PersonExtendData>();
        for (java.util.Map.Entry<String, byte[]> e : p.privacy.entrySet()) {
            PB_PersonExtendData d = new PB_PersonExtendData();
            d.name = e.getKey();
            d.data = com.squareup.wire.ByteString.of(e.getValue());
            list.add(d);
        }
        return list;
    }

    private void change(Store.Person p, PB_Person in, PB_PersonContral pc, Store.Person handover) {
        if (on(pc.name)) {
            p.name = in.name.trim();
        }
        if (on(pc.sex)) {
            p.sex = in.sex == null ? null : in.sex.name();
        }
        if (on(pc.position)) {
            p.position = in.position;
        }
        if (on(pc.employee_id)) {
            p.employee_id = in.employee_id;
        }
        if (on(pc.hide_account)) {
            p.hide_account = in.hide_account == null ? 0 : in.hide_account;
        }
        if (on(pc._extends) && in._extends != null) { // the whole list, as the app holds it
            p.privacy.clear();
            for (PB_PersonExtendData e : in._extends) {
                p.privacy.put(e.name, e.data == null ? new byte[0] : e.data.toByteArray());
            }
        }
        List<Long> departments = null;
        if (on(pc.departments) && in.departments != null && !in.departments.isEmpty()) {
            departments = new ArrayList<Long>();
            if (in.departments != null) {
                for (PB_Department d : in.departments) {
                    departments.add(d.gid);
                }
            }
        }
        if (on(pc.status)) {
            p.status = in.status.name();
            if (in.status == PB_PersonStatus.LEAVE) {
                p.leave_time = System.currentTimeMillis();
                departments = new ArrayList<Long>();
                for (Store.Group g : store.groups.values()) {
                    if (g.owner == p.pid) {
                        g.owner = handover.pid;
                        g.version++;
                    }
                }
            }
        }
        if (departments != null) {
            for (Store.Group g : store.groups.values()) {
                if (isDepartment(g) && g.pids.contains(p.pid) != departments.contains(g.gid)) {
                    if (!g.pids.remove(p.pid)) {
                        g.pids.add(p.pid);
                    }
                    g.version++;
                }
            }
        }
    }
}
