// Stand-in for the company server (not part of the app): its contract service, server type 83.
// It creates contracts (a title, and a stored order of a known customer required), lists them by owner or for the
// whole company, answers details and a customer's contracts, all from the contracts kept in the Store.
// The contract fields the company uses (83/3) start as the server's default fields, answered by
// version; an administrator's setting (83/4: on/off, order, new fields given ids) is kept and raises
// the version. It also keeps edits (83/9: the fields marked as sent) and deletions (83/5, by who may
// see the contract; the order no longer lists it; a refused edit or deletion is answered per contract
// in fail_result), lists an order's contracts (83/6) and finds those
// the person sees by a word of the title, number or remark (83/11).
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_Customer;
import com.garsadex.pocket.protobuf.order.PB_Contract;
import com.garsadex.pocket.protobuf.order.PB_ContractByCustReq;
import com.garsadex.pocket.protobuf.order.PB_ContractByCustRsp;
import com.garsadex.pocket.protobuf.order.PB_ContractCreateReq;
import com.garsadex.pocket.protobuf.order.PB_ContractCreateRsp;
import com.garsadex.pocket.protobuf.order.PB_ContractCustomProperty;
import com.garsadex.pocket.protobuf.order.PB_ContractCustomSettingGetReq;
import com.garsadex.pocket.protobuf.order.PB_ContractCustomSettingGetRsp;
import com.garsadex.pocket.protobuf.order.PB_ContractCustomSettingUpdateReq;
import com.garsadex.pocket.protobuf.order.PB_ContractCustomSettingUpdateRsp;
import com.garsadex.pocket.protobuf.order.PB_ContractDeleteReq;
import com.garsadex.pocket.protobuf.order.PB_ContractDeleteRsp;
import com.garsadex.pocket.protobuf.order.PB_ContractGetByOrderReq;
import com.garsadex.pocket.protobuf.order.PB_ContractGetByOrderRsp;
import com.garsadex.pocket.protobuf.order.PB_ContractInfo;
import com.garsadex.pocket.protobuf.order.PB_ContractModifyReq;
import com.garsadex.pocket.protobuf.order.PB_ContractModifyRsp;
import com.garsadex.pocket.protobuf.order.PB_ContractSearchReq;
import com.garsadex.pocket.protobuf.order.PB_ContractSearchRsp;
import com.garsadex.pocket.protobuf.order.PB_ContractGetDeatilReq;
import com.garsadex.pocket.protobuf.order.PB_ContractGetDeatilRsp;
import com.garsadex.pocket.protobuf.order.PB_ContractGetListReq;
import com.garsadex.pocket.protobuf.order.PB_ContractGetListRsp;
import com.garsadex.pocket.protobuf.order.PB_ContractIdVer;
import com.garsadex.pocket.protobuf.order.PB_Order;
import com.garsadex.pocket.protobuf.order.PB_Result;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The contract handlers: create, list, detail, by customer. */
final class ContractHandlers {

    /** The server's default contract fields (all built in and switched on): id and name. */
    private static final int[] FIELD_IDS = {1, 2, 3, 4, 51, 52};
    private static final String[] FIELD_NAMES = {"合同标题", "合同编号", "开始时间", "结束时间", "备注", "附件"};

    private final Store store;
    private final Wire wire = new Wire();
    /** The company's contract fields and their version; guarded by the Store. */
    private List<PB_ContractCustomProperty> fields = new ArrayList<PB_ContractCustomProperty>();
    private int fieldsVersion = 1;

    private ContractHandlers(Store store) {
        this.store = store;
        for (int i = 0; i < FIELD_IDS.length; i++) {
            PB_ContractCustomProperty p = new PB_ContractCustomProperty();
            p.id = FIELD_IDS[i];
            p.property_name = FIELD_NAMES[i];
            p.is_system = 1;
            p.disable = 0;
            p.off_on = 1;
            p.data_type = FIELD_IDS[i] == 3 || FIELD_IDS[i] == 4 ? 2 : 0;
            p.sort_id = i;
            fields.add(p);
        }
    }

    static void register(MoaServer server) {
        final ContractHandlers h = new ContractHandlers(server.store);
        server.on(ProtocolCodes.CONTRACT_CREATE, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.create(s, h.wire.parseFrom(body, PB_ContractCreateReq.class));
            }
        });
        server.on(ProtocolCodes.CONTRACT_GET_LIST, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.list(s, h.wire.parseFrom(body, PB_ContractGetListReq.class));
            }
        });
        server.on(ProtocolCodes.CONTRACT_GET_DETAIL, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.detail(s, h.wire.parseFrom(body, PB_ContractGetDeatilReq.class));
            }
        });
        server.on(ProtocolCodes.CONTRACT_BY_CUSTOMER, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.byCustomer(s, h.wire.parseFrom(body, PB_ContractByCustReq.class));
            }
        });
        server.on(ProtocolCodes.CONTRACT_CUSTOM_SETTING_GET, (s, body) -> h.fields(h.wire.parseFrom(body, PB_ContractCustomSettingGetReq.class)));
        server.on(ProtocolCodes.CONTRACT_CUSTOM_SETTING_UPDATE,
                (s, body) -> h.setFields(s, h.wire.parseFrom(body, PB_ContractCustomSettingUpdateReq.class)));
        server.on(ProtocolCodes.CONTRACT_MODIFY, (s, body) -> h.modify(s, h.wire.parseFrom(body, PB_ContractModifyReq.class)));
        server.on(ProtocolCodes.CONTRACT_DELETE, (s, body) -> h.delete(s, h.wire.parseFrom(body, PB_ContractDeleteReq.class)));
        server.on(ProtocolCodes.CONTRACT_GET_BY_ORDER, (s, body) -> h.byOrder(s, h.wire.parseFrom(body, PB_ContractGetByOrderReq.class)));
        server.on(ProtocolCodes.CONTRACT_SEARCH, (s, body) -> h.search(s, h.wire.parseFrom(body, PB_ContractSearchReq.class)));
    }

    // ---------------------------------------------------------------- rules

    private PB_Contract copy(PB_Contract c) throws IOException {
        return wire.parseFrom(c.toByteArray(), PB_Contract.class);
    }

    /** Its owner and its creator see a contract; an administrator sees every contract. */
    private boolean sees(long pid, PB_Contract c) {
        Store.Person p = store.persons.get(pid);
        return pid == c.owner_pid || pid == c.create_pid || (p != null && p.admin);
    }

    /** Whether the order is stored and is the customer's (OrderHandlers keeps the orders). */
    private boolean orderOf(long orderId, long custmid) {
        PB_Order o = store.orders.get(orderId);
        return o != null && o.customer != null && o.customer.custmid != null && o.customer.custmid == custmid;
    }

    private static PB_Result fail(int code, Long id) {
        PB_Result r = new PB_Result();
        r.result = code;
        r.fail = id;
        return r;
    }

    private static long time(Long t) {
        return t == null ? 0 : t;
    }

    // ---------------------------------------------------------------- create (83/2)

    /**
     * Each contract needs a title, a customer the server knows and a stored order of that customer,
     * and an owner who is a person of the company; otherwise nothing is stored and the answer
     * carries the first failure. A new contract gets an id, version 1, its creator and times;
     * without an owner its creator owns it.
     */
    private Message create(Session s, PB_ContractCreateReq req) throws IOException {
        PB_ContractCreateRsp rsp = new PB_ContractCreateRsp();
        if (req.contracts == null || req.contracts.isEmpty()) {
            rsp.result = ErrorCodes.RPCT_PARAM_ERROR;
            return rsp;
        }
        synchronized (store) {
            for (PB_Contract in : req.contracts) {
                int code = 0;
                if (in.title == null || in.title.trim().isEmpty() || in.order_id == null || in.order_id <= 0
                        || in.customer == null || in.customer.custmid == null) {
                    code = ErrorCodes.RPCT_PARAM_ERROR;
                } else if (!store.customers.containsKey(in.customer.custmid)) {
                    code = ErrorCodes.CUSTM_IS_DEL;
                } else if (!orderOf(in.order_id, in.customer.custmid)) {
                    code = ErrorCodes.ORDER_NOT_EXISTS;
                } else if (in.owner_pid != null && in.owner_pid > 0 && !store.persons.containsKey(in.owner_pid)) {
                    code = ErrorCodes.RPCT_CONTRACT_OWNER_ERROR;
                }
                if (code != 0) {
                    MoaServer.log("contract refused for pid " + s.pid + ": " + code);
                    rsp.result = code;
                    rsp.fail_result = Collections.singletonList(fail(code, in.id));
                    return rsp;
                }
            }
            long now = System.currentTimeMillis();
            List<PB_Contract> created = new ArrayList<PB_Contract>();
            for (PB_Contract in : req.contracts) {
                PB_Contract c = copy(in);
                c.id = store.newId();
                c.version = 1L;
                c.title = in.title.trim();
                c.customer = new PB_Customer();
                c.customer.custmid = in.customer.custmid;
                c.owner_pid = in.owner_pid != null && in.owner_pid > 0 ? in.owner_pid : s.pid;
                c.create_pid = s.pid;
                c.create_time = now;
                c.modify_pid = s.pid;
                c.modify_time = now;
                c.status = in.status == null ? 0 : in.status;
                store.contracts.put(c.id, c);
                PB_Order o = store.orders.get(c.order_id);
                List<PB_Contract> ofOrder = o.contract == null ? new ArrayList<PB_Contract>() : new ArrayList<PB_Contract>(o.contract);
                ofOrder.add(copy(c));
                o.contract = ofOrder; // the order lists its contracts (its detail screen counts them)
                o.version = o.version == null ? 1L : o.version + 1;
                MoaServer.log("contract " + c.id + " \"" + c.title + "\" for customer " + c.customer.custmid
                        + " created by pid " + s.pid);
                created.add(copy(c));
            }
            rsp.result = 0;
            rsp.contracts = created;
        }
        return rsp;
    }

    // ---------------------------------------------------------------- list (83/8)

    /**
     * The contracts owned by look_person's pids, or all the person sees when a group is given
     * (none given: the person's own), sorted by creation (sort_type 0) or end time (1), newest
     * first, after last_id, at most count. Contracts the client holds at the same version are not
     * sent again; held ids no longer stored or seen come back in dels.
     */
    private Message list(Session s, PB_ContractGetListReq req) throws IOException {
        PB_ContractGetListRsp rsp = new PB_ContractGetListRsp();
        List<Long> pids = new ArrayList<Long>();
        boolean all = false;
        if (req.look_person != null) {
            if (req.look_person.gids != null && !req.look_person.gids.isEmpty()) {
                all = true;
            } else if (req.look_person.pids != null) {
                pids.addAll(req.look_person.pids);
            }
        }
        if (!all && pids.isEmpty()) {
            pids.add(s.pid);
        }
        Map<Long, Long> held = new HashMap<Long, Long>();
        if (req.id_ver != null) {
            for (PB_ContractIdVer iv : req.id_ver) {
                if (iv.id != null) {
                    held.put(iv.id, iv.version == null ? -1L : iv.version);
                }
            }
        }
        final boolean byEnd = req.sort_type != null && req.sort_type == 1;
        List<PB_Contract> matching = new ArrayList<PB_Contract>();
        List<Long> gone = new ArrayList<Long>();
        synchronized (store) {
            for (PB_Contract c : store.contracts.values()) {
                if (sees(s.pid, c) && (all || pids.contains(c.owner_pid))) {
                    matching.add(c);
                }
            }
            for (Long id : held.keySet()) {
                PB_Contract c = store.contracts.get(id);
                if (c == null || !sees(s.pid, c)) {
                    gone.add(id);
                }
            }
            Collections.sort(matching, new Comparator<PB_Contract>() {
                public int compare(PB_Contract a, PB_Contract b) {
                    long ta = time(byEnd ? a.end_time : a.create_time);
                    long tb = time(byEnd ? b.end_time : b.create_time);
                    return ta != tb ? (ta < tb ? 1 : -1) : (a.id < b.id ? 1 : (a.id.equals(b.id) ? 0 : -1));
                }
            });
            int from = 0;
            if (req.last_id != null) {
                for (int i = 0; i < matching.size(); i++) {
                    if (matching.get(i).id.equals(req.last_id)) {
                        from = i + 1;
                    }
                }
            }
            int count = req.count == null || req.count <= 0 ? matching.size() : req.count;
            List<PB_Contract> updates = new ArrayList<PB_Contract>();
            for (int i = from; i < matching.size() && i < from + count; i++) {
                PB_Contract c = matching.get(i);
                Long v = held.get(c.id);
                if (v == null || v.longValue() != c.version.longValue()) {
                    updates.add(copy(c));
                }
            }
            rsp.result = 0;
            rsp.updates = updates;
            rsp.dels = gone;
        }
        return rsp;
    }

    // ---------------------------------------------------------------- detail (83/7)

    /** The asked contracts the person sees; each other one is a failure (deleted or no permission). */
    private Message detail(Session s, PB_ContractGetDeatilReq req) throws IOException {
        PB_ContractGetDeatilRsp rsp = new PB_ContractGetDeatilRsp();
        List<PB_Contract> found = new ArrayList<PB_Contract>();
        List<PB_Result> fails = new ArrayList<PB_Result>();
        synchronized (store) {
            if (req.contracts != null) {
                for (PB_Contract asked : req.contracts) {
                    PB_Contract c = asked.id == null ? null : store.contracts.get(asked.id);
                    if (c == null) {
                        fails.add(fail(ErrorCodes.CONTRACT_DELETED, asked.id));
                    } else if (!sees(s.pid, c)) {
                        fails.add(fail(ErrorCodes.RPCT_NO_PERMISSION, asked.id));
                    } else {
                        found.add(copy(c));
                    }
                }
            }
        }
        rsp.result = 0;
        rsp.contracts = found;
        rsp.fail_result = fails;
        return rsp;
    }

    // ---------------------------------------------------------------- by customer (83/1)

    /** The customer's contracts the person sees, newest first, after last_contract, at most count. */
    private Message byCustomer(Session s, PB_ContractByCustReq req) throws IOException {
        PB_ContractByCustRsp rsp = new PB_ContractByCustRsp();
        List<PB_Contract> matching = new ArrayList<PB_Contract>();
        synchronized (store) {
            for (PB_Contract c : store.contracts.values()) {
                if (c.customer != null && c.customer.custmid != null && c.customer.custmid.equals(req.customer_id)
                        && sees(s.pid, c)) {
                    matching.add(0, c);
                }
            }
            int from = 0;
            if (req.last_contract != null && req.last_contract.id != null) {
                for (int i = 0; i < matching.size(); i++) {
                    if (matching.get(i).id.equals(req.last_contract.id)) {
                        from = i + 1;
                    }
                }
            }
            int count = req.count == null || req.count <= 0 ? matching.size() : req.count;
            List<PB_Contract> page = new ArrayList<PB_Contract>();
            for (int i = from; i < matching.size() && i < from + count; i++) {
                page.add(copy(matching.get(i)));
            }
            rsp.result = 0;
            rsp.contracts = page;
            rsp.end = from + count >= matching.size();
        }
        return rsp;
    }

    // ---------------------------------------------------------------- fields (83/3)

    /** The contract fields, unless the client already holds their version. */
    private Message fields(PB_ContractCustomSettingGetReq req) throws IOException {
        PB_ContractCustomSettingGetRsp rsp = new PB_ContractCustomSettingGetRsp();
        rsp.result = 0;
        synchronized (store) {
            rsp.verison = fieldsVersion;
            if (req.verison == null || req.verison != fieldsVersion) {
                rsp.custom_propertys = copyFields();
            }
        }
        return rsp;
    }

    /** Under the store's lock. */
    private List<PB_ContractCustomProperty> copyFields() throws IOException {
        List<PB_ContractCustomProperty> list = new ArrayList<PB_ContractCustomProperty>();
        for (PB_ContractCustomProperty f : fields) {
            list.add(wire.parseFrom(f.toByteArray(), PB_ContractCustomProperty.class));
        }
        return list;
    }

    /**
     * An administrator sets the fields: each named; a built-in one keeps its id and stays built in,
     * a new one gets the next id; they are kept in the order sent and the version rises.
     */
    private Message setFields(Session s, PB_ContractCustomSettingUpdateReq req) throws IOException {
        PB_ContractCustomSettingUpdateRsp rsp = new PB_ContractCustomSettingUpdateRsp();
        synchronized (store) {
            Store.Person p = store.persons.get(s.pid);
            if (p == null || !p.admin) {
                rsp.result = ErrorCodes.RPCT_NO_PERMISSION;
                return rsp;
            }
            int last = 0;
            for (PB_ContractCustomProperty f : fields) {
                last = Math.max(last, f.id);
            }
            List<PB_ContractCustomProperty> kept = new ArrayList<PB_ContractCustomProperty>();
            for (PB_ContractCustomProperty in : req.custom_propertys == null ? new ArrayList<PB_ContractCustomProperty>() : req.custom_propertys) {
                if (in.property_name == null || in.property_name.trim().isEmpty()) {
                    rsp.result = ErrorCodes.RPCT_PARAM_ERROR;
                    return rsp;
                }
                PB_ContractCustomProperty f = wire.parseFrom(in.toByteArray(), PB_ContractCustomProperty.class);
                PB_ContractCustomProperty old = null;
                for (PB_ContractCustomProperty o : fields) {
                    old = in.id != null && o.id.equals(in.id) ? o : old;
                }
                f.id = old == null ? ++last : old.id;
                f.is_system = old == null ? 0 : old.is_system;
                f.property_name = in.property_name.trim();
                f.off_on = in.off_on == null ? 1 : in.off_on;
                f.sort_id = kept.size();
                kept.add(f);
            }
            for (PB_ContractCustomProperty o : fields) {
                boolean still = false;
                for (PB_ContractCustomProperty f : kept) {
                    still |= f.id.equals(o.id);
                }
                if (!still && o.is_system != null && o.is_system == 1) {
                    rsp.result = ErrorCodes.RPCT_PARAM_ERROR;
                    return rsp;
                }
            }
            fields = kept;
            fieldsVersion++;
            MoaServer.log("contract fields set by pid " + s.pid + ", version " + fieldsVersion);
            rsp.custom_propertys = copyFields();
            rsp.verison = fieldsVersion;
        }
        rsp.result = 0;
        return rsp;
    }

    // ---------------------------------------------------------------- edit (83/9), delete (83/5)

    /** The order lists its contracts as kept (its detail screen counts them). Under the store's lock. */
    private void listOnOrder(Long orderId) throws IOException {
        PB_Order o = orderId == null ? null : store.orders.get(orderId);
        if (o == null) {
            return;
        }
        List<PB_Contract> ofOrder = new ArrayList<PB_Contract>();
        for (PB_Contract c : store.contracts.values()) {
            if (orderId.equals(c.order_id)) {
                ofOrder.add(copy(c));
            }
        }
        o.contract = ofOrder;
        o.version = o.version == null ? 1L : o.version + 1;
    }

    /**
     * Each edited contract the person sees takes the fields marked as sent (title, number, times,
     * remark, pictures, the custom fields named); a title stays required and an end before the
     * start is refused. Its version rises. A missing one fails CONTRACT_DELETED, another's
     * RPCT_NO_PERMISSION.
     */
    private Message modify(Session s, PB_ContractModifyReq req) throws IOException {
        PB_ContractModifyRsp rsp = new PB_ContractModifyRsp();
        List<PB_ContractInfo> changed = new ArrayList<PB_ContractInfo>();
        synchronized (store) {
            for (PB_ContractInfo info : req.contract_info == null ? new ArrayList<PB_ContractInfo>() : req.contract_info) {
                PB_Contract in = info.contract;
                PB_Contract c = in == null || in.id == null ? null : store.contracts.get(in.id);
                int code = c == null ? ErrorCodes.CONTRACT_DELETED : sees(s.pid, c) ? 0 : ErrorCodes.RPCT_NO_PERMISSION;
                if (code == 0 && on(info.title) && (in.title == null || in.title.trim().isEmpty())) {
                    code = ErrorCodes.RPCT_PARAM_ERROR;
                }
                long start = on(info.start_time) ? time(in.start_time) : time(c == null ? null : c.start_time);
                long end = on(info.end_time) ? time(in.end_time) : time(c == null ? null : c.end_time);
                if (code == 0 && start > 0 && end > 0 && end < start) {
                    code = ErrorCodes.RPCT_PARAM_ERROR;
                }
                if (code != 0) {
                    rsp.result = 0; // the refusal is the contract's, in fail_result
                    rsp.fail_result = Collections.singletonList(fail(code, in == null ? null : in.id));
                    return rsp;
                }
                PB_Contract sent = copy(in);
                c.title = on(info.title) ? in.title.trim() : c.title;
                c.serial_number = on(info.serial_number) ? sent.serial_number : c.serial_number;
                c.start_time = on(info.start_time) ? sent.start_time : c.start_time;
                c.end_time = on(info.end_time) ? sent.end_time : c.end_time;
                c.remark = on(info.remark) ? sent.remark : c.remark;
                c.picture = on(info.picture) ? sent.picture : c.picture;
                if (info.property_id != null && !info.property_id.isEmpty()) {
                    List<PB_ContractCustomProperty> props = new ArrayList<PB_ContractCustomProperty>();
                    for (PB_ContractCustomProperty p : c.custom_propertys == null ? props : c.custom_propertys) {
                        if (!info.property_id.contains((long) p.id)) {
                            props.add(p);
                        }
                    }
                    for (PB_ContractCustomProperty p : sent.custom_propertys == null ? new ArrayList<PB_ContractCustomProperty>() : sent.custom_propertys) {
                        if (p.id != null && info.property_id.contains((long) p.id)) {
                            props.add(p);
                        }
                    }
                    c.custom_propertys = props;
                }
                c.version = c.version + 1;
                c.modify_pid = s.pid;
                c.modify_time = System.currentTimeMillis();
                listOnOrder(c.order_id);
                MoaServer.log("contract " + c.id + " \"" + c.title + "\" edited by pid " + s.pid);
                PB_ContractInfo out = new PB_ContractInfo();
                out.contract = copy(c);
                changed.add(out);
            }
        }
        rsp.result = 0;
        rsp.contract_info = changed;
        return rsp;
    }

    private static boolean on(Boolean flag) {
        return flag != null && flag;
    }

    /** Each contract the person sees is removed and its order no longer lists it; the first other one refuses the whole. */
    private Message delete(Session s, PB_ContractDeleteReq req) throws IOException {
        PB_ContractDeleteRsp rsp = new PB_ContractDeleteRsp();
        synchronized (store) {
            List<PB_Contract> gone = new ArrayList<PB_Contract>();
            for (PB_Contract in : req.contracts == null ? new ArrayList<PB_Contract>() : req.contracts) {
                PB_Contract c = in.id == null ? null : store.contracts.get(in.id);
                int code = c == null ? ErrorCodes.CONTRACT_DELETED : sees(s.pid, c) ? 0 : ErrorCodes.RPCT_NO_PERMISSION;
                if (code != 0) {
                    rsp.result = 0; // the refusal is the contract's, in fail_result
                    rsp.fail_result = Collections.singletonList(fail(code, in.id));
                    return rsp;
                }
                gone.add(c);
            }
            for (PB_Contract c : gone) {
                store.contracts.remove(c.id);
                listOnOrder(c.order_id);
                MoaServer.log("contract " + c.id + " deleted by pid " + s.pid);
            }
        }
        rsp.result = 0;
        return rsp;
    }

    // ---------------------------------------------------------------- by order (83/6), search (83/11)

    /** The contracts of an order the person sees (OrderHandlers' rule), newest first. */
    private Message byOrder(Session s, PB_ContractGetByOrderReq req) throws IOException {
        PB_ContractGetByOrderRsp rsp = new PB_ContractGetByOrderRsp();
        synchronized (store) {
            PB_Order o = req.order_id == null ? null : store.orders.get(req.order_id);
            if (o == null || !OrderHandlers.sees(store, s.pid, o)) {
                rsp.result = o == null ? ErrorCodes.ORDER_NOT_EXISTS : ErrorCodes.ORDER_NO_PERMISSION_1;
                return rsp;
            }
            rsp.contracts = new ArrayList<PB_Contract>();
            for (PB_Contract c : store.contracts.values()) {
                if (req.order_id.equals(c.order_id)) {
                    rsp.contracts.add(0, copy(c));
                }
            }
        }
        rsp.result = 0;
        return rsp;
    }

    /** The contracts the person sees whose title, number or remark holds the keyword, newest first, from from, at most count. */
    private Message search(Session s, PB_ContractSearchReq req) throws IOException {
        PB_ContractSearchRsp rsp = new PB_ContractSearchRsp();
        String key = req.keyword == null ? "" : req.keyword.trim();
        if (key.isEmpty()) {
            rsp.result = ErrorCodes.RPCT_PARAM_ERROR;
            return rsp;
        }
        List<PB_Contract> matching = new ArrayList<PB_Contract>();
        synchronized (store) {
            for (PB_Contract c : store.contracts.values()) {
                if (sees(s.pid, c) && ((c.title != null && c.title.contains(key)) || (c.serial_number != null && c.serial_number.contains(key))
                        || (c.remark != null && c.remark.contains(key)))) {
                    matching.add(0, copy(c));
                }
            }
        }
        int from = req.from == null || req.from < 0 ? 0 : req.from;
        int count = req.count == null || req.count <= 0 ? matching.size() : req.count;
        rsp.contracts = new ArrayList<PB_Contract>(matching.subList(Math.min(from, matching.size()), Math.min(matching.size(), from + count)));
        rsp.end = from + count >= matching.size();
        rsp.result = 0;
        return rsp;
    }
}
